/*
 * Application that, on creation, asks each location provider enabled at that moment for updates
 * and turns every update into a LocationChangedEvent on the shared bus. Providers that become
 * enabled later are not registered, since the enable and disable callbacks do nothing.
 */
package org.elmelix.connect;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import org.elmelix.connect.location.LocationChangedEvent;
import org.elmelix.connect.otto.BusProvider;

public class MainApp extends Application {

	public static final String TAG = "RedCrossConnect";

	/**
	 * Hands each new device position on to the bus, where LocationsFragment takes it.
	 */
	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The event is built from a new LocationInfo on the application context rather than
			// from the location argument.
			BusProvider.getInstance().post(new LocationChangedEvent(new LocationInfo(MainApp.this)));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			try {
				// 60000 ms and 100 m are the minimum time and distance between updates; the one
				// listener field serves every provider.
				manager.requestLocationUpdates(provider, 60000, 100, mLocationListener);
			} catch (SecurityException e) {
				// the location permission was refused: the last known position stays in use
			}
		}
	}
}
