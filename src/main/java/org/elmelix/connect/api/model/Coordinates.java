/*
 * Gson-mapped latitude and longitude, both held as strings rather than numbers.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class Coordinates {

	@SerializedName("latitude")
	public String latitude;
	@SerializedName("longitude")
	public String longitude;
}
