package org.elmelix.connect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A section of the navigation drawer; the selected one is marked by its selected state.
 */
public class NavigationDrawerItem extends TextView {

	public NavigationDrawerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The item's label, which MainActivity also shows as the bar's title. */
	@Override
	public String getText() {
		return super.getText().toString();
	}

	public void setIndicateSelected(boolean selected) {
		setSelected(selected);
	}
}
