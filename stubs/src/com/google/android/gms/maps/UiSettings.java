/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): the map's gestures and
 * controls, which the stand-in draws none of.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
