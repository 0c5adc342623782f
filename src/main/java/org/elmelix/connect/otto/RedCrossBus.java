package org.elmelix.connect.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus that delivers every event on the main thread, whichever thread posts it.
 */
public class RedCrossBus extends Bus {

	private final Handler mMainThread = new Handler(Looper.getMainLooper());

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mMainThread.post(new Runnable() {
				@Override
				public void run() {
					RedCrossBus.super.post(event);
				}
			});
		}
	}
}
