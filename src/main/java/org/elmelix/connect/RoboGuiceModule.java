/*
 * Configures RoboGuice injection so that any requested EncryptedSharedPreferences is supplied by
 * EncryptedPreferencesProvider.
 */
package org.elmelix.connect;

import com.google.inject.AbstractModule;

public class RoboGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EncryptedSharedPreferences.class).toProvider(EncryptedPreferencesProvider.class);
    }

}
