/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): a pin on a GoogleMap.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final MarkerOptions mOptions;
	private final List<Marker> mMapMarkers;

	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mOptions = options;
		mMapMarkers = mapMarkers;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	/** The stand-in's own: the icon the marker was added with. */
	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}

	public void remove() {
		mMapMarkers.remove(this);
	}
}
