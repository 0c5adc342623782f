package org.elmelix.connect.api.model;

import com.google.gson.annotations.SerializedName;

public abstract class RedCrossLocation implements Comparable<RedCrossLocation> {
	public static final int ERV = 1;
	public static final int SHELTER = 3;
	public static final int LOCATION = 2;
	
	/** Used internally to differentiate various locations */
	public int locationType;
	
	/** Distance in meters **/
	@SerializedName("distance")
	public int distance;
	
	/** Formatted distance in units */
	public String formattedDistance;
	
	/** Internally used variable for serialized versions of this object */
	public String jsonRepresentation;
	
	@Override
	public int compareTo(RedCrossLocation another) {
		return distance > another.distance ? 1 : distance < another.distance ? -1 : 0;
	}
}
