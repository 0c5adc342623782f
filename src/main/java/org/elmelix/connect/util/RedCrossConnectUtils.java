/*
 * Static helpers for quote escaping, meters-to-miles text, date reformatting and the distance
 * between two coordinates. Two Joda parsers read either a date with weekday and zone offset or a
 * plain location timestamp, and every date method prints through the same 12-hour PRINT_FORMAT.
 */
package org.elmelix.connect.util;

import java.text.DecimalFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class RedCrossConnectUtils {

	/**
	 * Locale.US pins the parsed weekday and month names to English whatever the device locale.
	 */
	private static final DateTimeFormatter PARSE_FORMAT = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.US);
	/**
	 * Has no zone field, so the text is read in the default time zone.
	 */
	private static final DateTimeFormatter LOCATION_PARSE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Prints short weekday, two-digit day, short month, a comma, four-digit year, then an unpadded
	 * 12-hour hour, padded minutes and AM/PM.
	 */
	private static final DateTimeFormatter PRINT_FORMAT = new DateTimeFormatterBuilder()
			.appendDayOfWeekShortText()
			.appendLiteral(", ")
			.appendDayOfMonth(2)
			.appendLiteral(" ")
			.appendMonthOfYearShortText()
			.appendLiteral(", ")
			.appendYear(4, 4)
			.appendLiteral(" ")
			.appendClockhourOfHalfday(1)
			.appendLiteral(":")
			.appendMinuteOfHour(2)
			.appendLiteral(" ")
			.appendHalfdayOfDayText()
			.toFormatter();
	private static final DecimalFormat MILES_DECIMAL_FORMAT = new DecimalFormat("0.00");

	/**
	 * Doubles each single quote, the escaping SQL string literals use: it's becomes it''s.
	 */
	public static String addSlashes (String str) {
		return replace(str, "'", "''");
	}

	/**
	 * Multiplies by miles per meter: 1609 m gives 0.99979, formatted as "1.00".
	 */
	public static String formattedMetersToMiles(int distInMeters) {
		double distInMiles = distInMeters * .000621371;
		return MILES_DECIMAL_FORMAT.format(distInMiles);
	}

	/**
	 * Replaces every occurrence left to right; a null text or search string returns text
	 * unchanged, and a null replacement deletes the matches.
	 */
	public static String replace (String text, String searchString, String replacementString) {
		if (text == null || searchString == null) {
			return text;
		}
		if (replacementString == null) {
			replacementString = "";
		}
		int start = 0;
		int end = text.indexOf(searchString, start);
		if (end == -1) {
			return text;
		}
		int replacelength = searchString.length();
		// Replacing "a" with "aa" in "ab": the match at 0 gives "aab", the search resumes at 2 and
		// finds nothing, so inserted text is never rescanned.
		while (end != -1) {
			text = text.substring(0, end) + replacementString
					+ text.substring(end + replacelength);
			// continue searching after the inserted replacement
			end += replacementString.length();
			end = text.indexOf(searchString, end);
		}
		return text;
	}
	
	/**
	 * Malformed input makes Joda throw IllegalArgumentException.
	 */
	public static String getFormattedLocationDateTime(String locationTime) {
		DateTime fmtDt = LOCATION_PARSE_FORMAT.parseDateTime(locationTime);
		return fmtDt.toString(PRINT_FORMAT);
	}
	
	/**
	 * The offset in the input fixes the instant, but the result is printed in the default zone.
	 */
	public static String getFormattedDateTime(String date) {
		DateTime fmtDt = PARSE_FORMAT.parseDateTime(date);
		return fmtDt.toString(PRINT_FORMAT);
	}
	
	public static String getFormattedDateTime(long timeStamp) {
		// Takes seconds since the epoch; times 1000 gives the milliseconds DateTime expects, so 60
		// becomes 60000.
		DateTime fmtDt = new DateTime(timeStamp*1000);
		return fmtDt.toString(PRINT_FORMAT);
	}
	
	/**
	 * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, and
	 * 1.1515 turns those into statute miles. Points one degree of latitude apart give 60 * 1.1515
	 * = 69.09 miles.
	 */
	public static double getDistance (double lat1, double lon1, double lat2, double lon2) { 
		double theta = lon1 - lon2; 
		double dist = Math.sin(deg2rad(lat1))  
				* Math.sin(deg2rad(lat2))  
				+ Math.cos(deg2rad(lat1))  
				* Math.cos(deg2rad(lat2))  
				* Math.cos(deg2rad(theta)); 
		// Rounding can leave the cosine of a zero angle just above 1, where acos gives NaN.
		dist = rad2deg(Math.acos(Math.min(dist, 1))); 
		dist = dist * 60 * 1.1515; 
		return dist; 
	} 

	private static double deg2rad(double deg) { 
		return (deg * Math.PI / 180.0); 
	} 

	private static double rad2deg(double rad) { 
		return (rad * 180.0 / Math.PI); 
	} 
}
