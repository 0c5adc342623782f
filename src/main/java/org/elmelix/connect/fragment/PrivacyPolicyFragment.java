/*
 * Text section showing the privacy policy string through TextFragment.
 */
package org.elmelix.connect.fragment;

import org.elmelix.connect.R;

public class PrivacyPolicyFragment extends TextFragment {

	@Override
	protected int getTextResId() {
		return R.string.privacy_policy_text;
	}
}
