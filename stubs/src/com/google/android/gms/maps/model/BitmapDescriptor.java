/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): a marker icon, held as its drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
