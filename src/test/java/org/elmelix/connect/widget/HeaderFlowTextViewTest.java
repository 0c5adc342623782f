/*
 * Builds a HeaderFlowTextView from a hand-made AttributeSet and checks that each attribute shows
 * up in the spanned text it produces. The header, the divider and the flow are joined in that
 * order, and the header's color, size and font are applied as spans.
 */
package org.elmelix.connect.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import org.elmelix.connect.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderFlowTextViewTest {

	@Test
	public void eachAttributeReachesItsCase() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.header, "Posted:")
				.addAttribute(R.attr.flow, "today")
				.addAttribute(R.attr.headerDivider, " - ")
				.addAttribute(R.attr.headerFont, "DejaVuSans-Bold.ttf")
				.addAttribute(R.attr.headerColor, "#00FF00")
				.addAttribute(R.attr.headerSize, "30px")
				.addAttribute(R.attr.flowSize, "12px")
				.build();
		HeaderFlowTextView view = new HeaderFlowTextView(activity, attrs);

		Spanned text = (Spanned) view.getText();
		assertEquals("Posted: - today", text.toString());
		assertEquals("today", view.getFlow());
		ForegroundColorSpan color = text.getSpans(0, 1, ForegroundColorSpan.class)[0];
		assertEquals(Color.GREEN, color.getForegroundColor());
		// The color span runs over "Posted:" and " - ", 7 + 3 = 10 characters, so the divider
		// takes the header color too.
		assertEquals(" - ".length() + "Posted:".length(), text.getSpanEnd(color));
		assertEquals(30, text.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
		// The last character belongs to the flow, so its size span comes from flowSize.
		assertEquals(12, text.getSpans(text.length() - 1, text.length(), AbsoluteSizeSpan.class)[0].getSize());
		assertEquals(1, text.getSpans(0, 1, CustomTypefaceSpan.class).length);
	}
}
