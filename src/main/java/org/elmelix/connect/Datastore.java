/*
 * Keeps one saved flag, whether the tooltip was seen, in the injected EncryptedSharedPreferences;
 * reads return false until setSeenTooltip has stored a value.
 */
package org.elmelix.connect;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The app's saved flags, kept encrypted.
 */
@Singleton
public class Datastore {

	private static final String SEEN_TOOLTIP = "seen_tooltip";

	private EncryptedSharedPreferences mPreferences;

	@Inject
	public Datastore(EncryptedSharedPreferences preferences) {
		mPreferences = preferences;
	}

	public boolean getSeenTooltip() {
		return mPreferences.getBoolean(SEEN_TOOLTIP, false);
	}

	public void setSeenTooltip(boolean seenTooltip) {
		mPreferences.putBoolean(SEEN_TOOLTIP, seenTooltip);
	}
}
