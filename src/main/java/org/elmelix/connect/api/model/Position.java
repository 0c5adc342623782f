/*
 * Pairs the Coordinates and Address used by FixedLocation and Shelter positions.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class Position {

	@SerializedName("coordinates")
	public Coordinates coordinates;
	@SerializedName("address")
	public Address address;
}
