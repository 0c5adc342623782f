/*
 * Section that loads one page given by its creator. The URL is read from the arguments under
 * EXTRA_URL, and a WebViewClient turns the host activity's indeterminate bar spinner on when a
 * page starts and off when it finishes.
 */
package org.elmelix.connect.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import org.elmelix.connect.R;

import roboguice.inject.InjectView;

/**
 * Loads the page given in its arguments, with the bar's spinner showing while it loads.
 */
public class WebViewFragment extends RoboSherlockFragment {

	/**
	 * Argument key under which the creator must put the page address; the arguments bundle must be
	 * set before the view is created.
	 */
	public static final String EXTRA_URL = "WebViewFragment_ExtraUrl";

	@InjectView(R.id.web_view) WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_view_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Enabled before loadUrl, so the first page already runs its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The callbacks can come after the fragment has left its activity, when
				// getSherlockActivity is null; the check skips the spinner then.
				if (getSherlockActivity() != null) {
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (getSherlockActivity() != null) {
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		});
		// Loaded last, after the client is in place, so onPageStarted for this first page reaches
		// the spinner.
		webView.loadUrl(getArguments().getString(EXTRA_URL));
	}
}
