/*
 * Gson-mapped response with three separate lists, Erv, FixedLocation and Shelter, under the ervs,
 * locations and shelters keys; error state comes from BaseResponse.
 */
package org.elmelix.connect.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.Shelter;

public class LocationResponse extends BaseResponse {

	/**
	 * Extra keys naming a search distance in meters and the caller's latitude and longitude; this
	 * class defines the names only.
	 */
	public static final String EXTRA_DISTANCE_IN_METERS = "LocationsResponse_ExtraDistanceInMeters";
	public static final String EXTRA_MY_LATITUDE = "LocationsResponse_ExtraMyLatitude";
	public static final String EXTRA_MY_LONGITUDE = "LocationsResponse_ExtraMyLongitude";

	@SerializedName("ervs")
	public ArrayList<Erv> ervs;
	
	@SerializedName("locations")
	public ArrayList<FixedLocation> locations;
	
	@SerializedName("shelters")
	public ArrayList<Shelter> shelters;
}
