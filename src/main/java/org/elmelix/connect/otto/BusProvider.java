/*
 * Hands out one shared RedCrossBus, created when the class loads; the private constructor blocks
 * instantiation.
 */
package org.elmelix.connect.otto;

public final class BusProvider {
	
	private final static RedCrossBus BUS = new RedCrossBus();
	
	public static RedCrossBus getInstance() {
		return BUS;
	}
	
	private BusProvider() {}

}
