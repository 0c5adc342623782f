/*
 * Gson-read position of one unit, with its latitude and longitude kept as strings.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class ErvPosition {

	@SerializedName("id")
	public String id;
	@SerializedName("latitude")
	public String latitude;
	@SerializedName("longitude")
	public String longitude;
}
