/*
 * Guice provider that builds the EncryptedSharedPreferences over the private "connect_preferences"
 * file. The secret it passes is the package name followed by the device's ANDROID_ID, and the key
 * is derived from that secret.
 */
package org.elmelix.connect;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Makes the app's EncryptedSharedPreferences, keyed to this device and app.
 */
public class EncryptedPreferencesProvider implements Provider<EncryptedSharedPreferences> {

	private static final String PREFERENCES_NAME = "connect_preferences";

	@Inject Application mApplication;

	@Override
	public EncryptedSharedPreferences get() {
		// The secret depends only on these two values, so each call on the same device rebuilds
		// the same key and finds the values written before.
		String androidId = Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new EncryptedSharedPreferences(
				mApplication.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
				mApplication.getPackageName() + androidId);
	}
}
