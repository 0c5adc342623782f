package org.elmelix.connect.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RedCrossConnectUtilsTest {

	@Test
	public void aPlaceIsNoDistanceFromItself() {
		// here the cosine's rounding lands just above 1
		assertEquals(0, RedCrossConnectUtils.getDistance(38.8006, -77.05, 38.8006, -77.05), 0);
	}
}
