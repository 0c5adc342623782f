/*
 * Gson fills each field from the JSON member named in its annotation; a member absent from the
 * JSON leaves that field null.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class Address {

	@SerializedName("address")
	public String address;
	@SerializedName("city")
	public String city;
	@SerializedName("state")
	public String state;
	@SerializedName("zip")
	public String zip;
}
