/*
 * Stand-in for the Android device that hosts the app: starts MainActivity under Robolectric, as
 * the launcher would, with the stand-in server (stubs/data.json) behind the proxy setting and the
 * device's last known position set; does the host's part (running the services that the app
 * starts, idling the main looper) and prints what the screen shows. Tests use the same helpers.
 * Run it with: mvn -q -Pstart test
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.elmelix.connect.R;
import org.elmelix.connect.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class Host {

	/** The device's position: downtown Washington, DC. */
	public static final double LATITUDE = 38.8951;
	public static final double LONGITUDE = -77.0364;

	/** Starts the stand-in server and points the app's HTTP connections at it. */
	public static StandInServer startServer() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/data.json"));
		server.useAsProxy();
		return server;
	}

	/** Sets the device's location providers on or off and reports a position. */
	public static void setDevicePosition(boolean gpsEnabled, double latitude, double longitude) {
		Application application = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locationManager = Shadows.shadowOf(
				(LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsEnabled);
		Location location = new Location(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// set by reflection: the test code compiles against an API level without this setter
		ReflectionHelpers.callInstanceMethod(location, "setElapsedRealtimeNanos",
				ReflectionHelpers.ClassParameter.from(long.class, SystemClock.elapsedRealtime() * 1000000));
		locationManager.simulateLocation(location);
	}

	/**
	 * Runs each service that the app has started, as the device would, and idles the main looper
	 * until done is true or ten seconds have passed; returns done's last answer.
	 */
	@SuppressWarnings("unchecked")
	public static boolean runUntil(Callable<Boolean> done) throws Exception {
		ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Intent intent;
			while ((intent = application.getNextStartedService()) != null) {
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call() || System.currentTimeMillis() > end) {
				return done.call();
			}
			Thread.sleep(20);
		}
	}

	/** Shows the activity's window for the given time, drawing a frame each 16 ms as a screen would. */
	public static void showFor(Activity activity, int millis) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int shown = 0; shown < millis; shown += 16) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	/** Builds the activity's options menu, as the window does before the bar shows it. */
	public static Menu createOptionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void run() throws Exception {
		StandInServer server = startServer();
		try {
			setDevicePosition(true, LATITUDE, LONGITUDE);
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.list);
			runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getCount() > 0;
				}
			});
			System.out.println("Bar title: " + ((TextView) activity.findViewById(R.id.action_bar_title)).getText());
			System.out.println("Drawer:");
			ViewGroup drawer = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.drawer_left)).getChildAt(0);
			for (int i = 0; i < drawer.getChildCount(); i++) {
				TextView item = (TextView) drawer.getChildAt(i);
				System.out.println("  " + item.getText() + (item.isSelected() ? "  (selected)" : ""));
			}
			if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
				System.out.println("Dialog: " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
			System.out.println("Locations (" + list.getCount() + "):");
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				StringBuilder line = new StringBuilder("  ");
				for (int id : new int[] {R.id.type, R.id.title, R.id.address, R.id.distance}) {
					TextView text = (TextView) row.findViewById(id);
					if (text.getVisibility() == View.VISIBLE && text.length() > 0) {
						line.append(text.getText().toString().replace('\n', ' ')).append(" | ");
					}
				}
				System.out.println(line);
			}
		} finally {
			server.stop();
		}
	}
}
