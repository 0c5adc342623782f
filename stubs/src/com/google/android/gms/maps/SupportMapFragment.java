/*
 * Stand-in for the Google Maps Android API (a renderer needing Google Play services, not rebuilt): the fragment holding a map; its
 * map exists once the fragment is attached.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public GoogleMap getMap() {
		if (mMap == null && getActivity() != null) {
			mMap = new GoogleMap();
		}
		return mMap;
	}
}
