/*
 * Text section showing the who-we-are string through TextFragment.
 */
package org.elmelix.connect.fragment;

import org.elmelix.connect.R;

public class WhoWeAreFragment extends TextFragment {

	@Override
	protected int getTextResId() {
		return R.string.who_we_are_text;
	}
}
