/*
 * Stand-in for the little fluffy location library's LocationInfo (not served by any registry):
 * the newest last known position among the device's location providers.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationInfo {

	public float lastLat;
	public float lastLong;

	public LocationInfo(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (newest != null) {
			lastLat = (float) newest.getLatitude();
			lastLong = (float) newest.getLongitude();
		}
	}
}
