/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): a camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	abstract CameraPosition apply(CameraPosition current);
}
