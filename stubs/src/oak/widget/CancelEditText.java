/*
 * Stand-in for the oak library's CancelEditText (not served by any registry): the app uses it as
 * a plain EditText.
 */
package oak.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CancelEditText extends EditText {

	public CancelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
