package org.elmelix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.elmelix.connect.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandInServer mServer;
	private ActivityController<MainActivity> mController;

	@Before
	public void startServer() throws Exception {
		mServer = Host.startServer();
		// Set before the activity is built, so its first position lookup already sees GPS enabled
		// at these coordinates.
		Host.setDevicePosition(true, Host.LATITUDE, Host.LONGITUDE);
	}

	@After
	public void stopServer() {
		// The activity goes down before the server, so no request is still running against a
		// stopped server.
		mController.pause().stop().destroy();
		mServer.stop();
	}

	@Test
	public void startShowsNearbyLocationsNearestFirst() throws Exception {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = mController.get();
		final ListView list = (ListView) activity.findViewById(R.id.list);

		// The list fills only once the response has arrived, so the test waits for a row rather
		// than checking straight after setup.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 0;
			}
		}));
		assertEquals("Locations", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
		// 10 places in the data: 2 without a position are dropped
		assertEquals(8, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		// Row 0 must be the nearest place, since the list is sorted by distance from the device.
		assertEquals("Downtown Chapter Office", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The distance text is the row's computed distance from Host's coordinates, shown to two
		// decimals and followed by "miles".
		assertEquals("0.37 miles", ((TextView) first.findViewById(R.id.distance)).getText().toString());
	}
}
