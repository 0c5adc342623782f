/*
 * Gson model of a fixed-site RedCrossLocation: identity, status, timestamp, Position, comments and
 * services come from JSON. formattedLocation has no SerializedName, so Gson fills it only from a
 * key with that exact name.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.elmelix.connect.R;

public class FixedLocation extends RedCrossLocation {

    /**
     * Label string, list icon and pin drawable resource ids for this location kind.
     */
    public static final int TYPE = R.string.fixed_site;
    public static final int LIST_RES_ID = R.drawable.type_local;
    public static final int RES_ID = R.drawable.pin_local;

	@SerializedName("created") 
	public long created;
	@SerializedName("id") 
	public String id;
	@SerializedName("name") 
	public String name;
	@SerializedName("status") 
	public String status;
	@SerializedName("timestamp") 
	public String timestamp;
	/**
	 * Unannotated, so Gson matches it by field name.
	 */
	public String updated;
	@SerializedName("position") 
	public Position position;
	@SerializedName("comments") 
	public String comments;
	@SerializedName("services")
	public ArrayList<ResourceOrService> services;

    // Newly formatted location
    public String formattedLocation;
}
