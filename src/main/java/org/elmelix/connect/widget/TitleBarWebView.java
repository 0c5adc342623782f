package org.elmelix.connect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * WebView with a view embedded above its page, scrolling with it.
 */
@SuppressWarnings("deprecation")
public class TitleBarWebView extends WebView {

	private View mTitleBar;

	public TitleBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the given view above the page; the page is drawn below it.
	 */
	public void setEmbeddedTitleBarCompat(View titleBar) {
		if (mTitleBar != null) {
			removeView(mTitleBar);
		}
		mTitleBar = titleBar;
		if (titleBar != null) {
			addView(titleBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		}
	}

	private int getTitleHeight() {
		return mTitleBar == null ? 0 : mTitleBar.getHeight();
	}

	/**
	 * As on a device, a null state (a first start) restores nothing.
	 */
	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		return inState == null ? null : super.restoreState(inState);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(0, getTitleHeight());
		super.onDraw(canvas);
		canvas.restore();
	}
}
