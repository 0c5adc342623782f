/*
 * Carries one LocationInfo value in a public field, set once by the constructor.
 */
package org.elmelix.connect.location;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

public class LocationChangedEvent {

	public LocationInfo locationInfo;
	
	public LocationChangedEvent(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}
}
