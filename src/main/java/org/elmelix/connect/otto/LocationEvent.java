/*
 * Wraps a LocationResponse and copies references to its ervs, locations and shelters lists into
 * fields of their own, so subscribers can read each list without going through the response.
 */
package org.elmelix.connect.otto;

import java.util.ArrayList;

import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.Shelter;
import org.elmelix.connect.api.response.LocationResponse;

public class LocationEvent {
	
	public LocationResponse response;
	public ArrayList<Erv> ervs;
	public ArrayList<FixedLocation> fixedLocations;
	public ArrayList<Shelter> shelters;

	/**
	 * The fields point at the same lists as the response, so changes through either side show in
	 * both; a null response throws NullPointerException.
	 */
	public LocationEvent(LocationResponse response) {
		this.response = response;
		this.ervs = response.ervs;
		this.fixedLocations = response.locations;
		this.shelters = response.shelters;
	} 

}
