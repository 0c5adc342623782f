/*
 * Gson-read item holding only its name; other JSON members are ignored.
 */
package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public class ResourceOrService {

	@SerializedName("name")
	public String name;
}
