/*
 * Holds one public compile-time string constant, BUG_SNAG_KEY, for other classes to read.
 */
package org.elmelix.connect.util;

public class Constants {
	public static final String BUG_SNAG_KEY = "YOUR_BUGSNAG_API_KEY";
	
}
