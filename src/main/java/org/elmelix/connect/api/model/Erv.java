/*
 * Gson model of an Erv location, a RedCrossLocation whose JSON keys map directly onto the public
 * fields, with position, resources, disaster and routes parsed into nested objects.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.elmelix.connect.R;

public class Erv extends RedCrossLocation {
	
	/**
	 * Static resource ids for the label string, the list icon and the pin drawable, readable
	 * without an instance.
	 */
	public static final int TYPE = R.string.mobile_unit;
    public static final int LIST_RES_ID = R.drawable.type_erv;
    public static final int RES_ID = R.drawable.pin_erv;
	
	@SerializedName("created")
	public long created;
	@SerializedName("id")
	public String id;
	@SerializedName("number")
	public String number;
	@SerializedName("status")
	public String status;
	@SerializedName("position")
	public ErvPosition position;
	/**
	 * updated has no SerializedName, so Gson binds it by its field name.
	 */
	public String updated;
	@SerializedName("resources")
	public ArrayList<ResourceOrService> resources;
	@SerializedName("disaster")
	public ErvDisaster disaster;
	@SerializedName("routes")
	public ArrayList<ErvRoute> routes;
}
