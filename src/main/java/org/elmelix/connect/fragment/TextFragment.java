/*
 * Base for sections that show one string resource. onCreateView inflates text_fragment, and
 * onViewCreated fills the injected text view with the id the subclass returns from getTextResId.
 */
package org.elmelix.connect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import org.elmelix.connect.R;

import roboguice.inject.InjectView;

/**
 * A section that shows one text.
 */
public abstract class TextFragment extends RoboSherlockFragment {

	@InjectView(R.id.text) TextView text;

	/** The string resource that the section shows. */
	protected abstract int getTextResId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.text_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super.onViewCreated fills the @InjectView fields, so text is usable only after this
		// call.
		super.onViewCreated(view, savedInstanceState);
		text.setText(getTextResId());
	}
}
