/*
 * Gson model of a shelter RedCrossLocation, with title, agency and Position read from JSON.
 * formattedLocation carries no SerializedName, so Gson fills it only from a key spelled exactly
 * that way.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

import org.elmelix.connect.R;

public class Shelter extends RedCrossLocation {

    /**
     * Static label, list icon and pin resource ids.
     */
    public static final int TYPE = R.string.shelter;
    public static final int LIST_RES_ID = R.drawable.type_shelter;
    public static final int RES_ID = R.drawable.pin_shelter;

	@SerializedName("title")
	public String title;
	@SerializedName("agency")
	public String agency;
	@SerializedName("position")
	public Position position;

    // Newly formatted location
    public String formattedLocation;
}
