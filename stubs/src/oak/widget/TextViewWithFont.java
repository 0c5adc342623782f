/*
 * Stand-in for the oak library's TextViewWithFont (not served by any registry): a TextView whose
 * fonts come from the app's assets/fonts/.
 */
package oak.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TextViewWithFont extends TextView {

	private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

	public TextViewWithFont(Context context) {
		super(context);
	}

	public TextViewWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads assets/fonts/fontName once and keeps it for later calls. */
	public static Typeface getStaticTypeFace(Context context, String fontName) {
		synchronized (TYPEFACES) {
			Typeface typeface = TYPEFACES.get(fontName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
				TYPEFACES.put(fontName, typeface);
			}
			return typeface;
		}
	}
}
