/*
 * Gson model of the disaster nested in an Erv; regions arrives as one string, not a list.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class ErvDisaster {

	@SerializedName("id")
	public String id;
	@SerializedName("code")
	public String code;
	@SerializedName("name")
	public String name;
	@SerializedName("status")
	public String status;
	@SerializedName("regions")
	public String regions;
}
