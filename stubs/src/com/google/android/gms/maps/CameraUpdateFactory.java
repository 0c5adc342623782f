/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): makes camera moves. A bounds
 * move centres the box and takes the largest whole-world zoom (360 degrees at zoom 0, half as
 * many at each step) at which its wider side still shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21;

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int paddingPx) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
						bounds.northeast.longitude - bounds.southwest.longitude);
				float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2)));
				return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				float zoom = Math.max(0, Math.min(MAX_ZOOM, current.zoom + amount));
				return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
			}
		};
	}
}
