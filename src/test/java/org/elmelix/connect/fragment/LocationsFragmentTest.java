package org.elmelix.connect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import oak.widget.TextViewWithFont;

import org.elmelix.connect.R;
import org.elmelix.connect.activity.LocationDetailActivity;
import org.elmelix.connect.activity.MainActivity;
import org.elmelix.connect.api.ApiService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.StandInServer;

/**
 * The shadows entry makes every Geocoder in these tests use ZipGeocoder instead of the platform
 * lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsFragmentTest.ZipGeocoder.class)
public class LocationsFragmentTest {

	/** The device's geocoder, knowing a few zip codes. */
	@Implements(Geocoder.class)
	public static class ZipGeocoder {
		/**
		 * Maps each known zip to a latitude and longitude pair, in that order.
		 */
		static final Map<String, double[]> ZIPS = new HashMap<String, double[]>();
		static {
			ZIPS.put("22204", new double[] {38.8800, -77.1000});
			ZIPS.put("99501", new double[] {61.2180, -149.9003});
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> addresses = new ArrayList<Address>();
			// A name that is not a key, such as "00000", yields an empty list, which is how the
			// tests reach the app's zip-error path.
			if (ZIPS.containsKey(name)) {
				Address address = new Address(Locale.US);
				address.setLatitude(ZIPS.get(name)[0]);
				address.setLongitude(ZIPS.get(name)[1]);
				addresses.add(address);
			}
			return addresses;
		}
	}

	private StandInServer mServer;
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private ListView mList;

	@Before
	public void startServer() throws Exception {
		// The app's HTTP connections are pointed at this server before any activity starts, so the
		// first fetch already reaches it.
		mServer = Host.startServer();
		Host.setDevicePosition(true, Host.LATITUDE, Host.LONGITUDE);
	}

	@After
	public void stopServer() {
		// Relies on start() having set mController, so every test must call start() before it
		// ends.
		mController.pause().stop().destroy();
		// Croutons are cancelled between tests so that one test's messages are not left showing in
		// the next.
		Crouton.cancelAllCroutons();
		mServer.stop();
	}

	private void start() throws Exception {
		// setup() runs the activity through create, start and resume, which triggers the initial
		// locations fetch.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mList = (ListView) mActivity.findViewById(R.id.list);
		// runUntil runs the fetch service the app started and idles the main looper until at least
		// one row exists, or fails after its ten-second limit.
		assertTrue(Host.runUntil(listFilled()));
	}

	private Callable<Boolean> listFilled() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getCount() > 0;
			}
		};
	}

	private Callable<Boolean> dialogShown(final int messageId) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// dialogMessage() returns "" when no dialog is showing, so this stays false until
				// the wanted message is actually on screen.
				return dialogMessage().equals(mActivity.getString(messageId));
			}
		};
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? "" : Shadows.shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Walks the view tree depth first and stops at the first TextView whose text matches exactly,
	 * so a message can be found wherever the layout puts it.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private String rowText(int position, int id) {
		// Passing a null convertView makes the adapter bind a fresh row, so the text shows what
		// the adapter sets for that position now.
		return ((TextView) mList.getAdapter().getView(position, null, mList).findViewById(id)).getText().toString();
	}

	private int rowTitled(String title) {
		for (int i = 0; i < mList.getCount(); i++) {
			if (rowText(i, R.id.title).equals(title)) {
				return i;
			}
		}
		// Failing loudly means a test cannot act on the wrong row when a title is missing from the
		// data.
		throw new AssertionError("no row " + title);
	}

	/**
	 * Registers the maps package with the shadow package manager; without it the app shows the
	 * install prompt instead of setting up the map.
	 */
	private static void installMaps() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new android.content.pm.ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
	}

	private GoogleMap map() {
		LocationsFragment fragment = (LocationsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
		// The map sits in a child fragment of the LocationsFragment that is held in R.id.content,
		// so it has to be reached through that fragment's child manager.
		return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
	}

	private Intent nextStartedActivity() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Intent lastStartedService() {
		Intent intent = null;
		Intent next;
		// Drains the started-service queue and keeps only the last intent; null means nothing was
		// started since the previous drain. Tests drain once before an action, so a null
		// afterwards proves that the action started no fetch.
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null) {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		return intent;
	}

	private TextView searchFor(String zip, int distanceId) {
		Menu menu = Host.createOptionsMenu(mActivity);
		MenuItem search = menu.findItem(R.id.search);
		// The distance bar is expected to appear only once the search is expanded.
		assertTrue(search.expandActionView());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.distance_bar).getVisibility());
		// The distance is picked before the zip is entered, so the search that the editor action
		// fires uses that distance.
		mActivity.findViewById(distanceId).performClick();
		TextView field = (TextView) search.getActionView().findViewById(R.id.search_field);
		field.setText(zip);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return field;
	}

	private LocationDetailActivity openDetail(String title) {
		int row = rowTitled(title);
		// Clicking a row should start the detail activity; that activity is then built from the
		// same intent, so it sees the extras that the list passed.
		mList.performItemClick(mList.getAdapter().getView(row, null, mList), row, row);
		Intent intent = nextStartedActivity();
		assertEquals(LocationDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void failedFetchShowsErrorAndKeepsTheList() throws Exception {
		start();
		// Stopping the server after the initial load makes the next fetch fail while the 8 rows
		// already loaded stay in place.
		mServer.stop();
		searchFor("22204", R.id.all);
		final View filler = mActivity.findViewById(R.id.distance_bar_filler);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return showsText(filler, mActivity.getString(R.string.error_io_exception));
			}
		}));
		assertEquals(8, mList.getCount());
	}

	@Test
	public void zipSearchFetchesAroundTheZipWithinTheChosenDistance() throws Exception {
		start();
		// Zip 22204 is mapped in ZipGeocoder, so the fetch is centred on that position.
		TextView field = searchFor("22204", R.id.ten_miles);
		assertTrue(mActivity.findViewById(R.id.ten_miles).isSelected());
		assertFalse(mActivity.findViewById(R.id.five_miles).isSelected());
		assertEquals(TextViewWithFont.getStaticTypeFace(mActivity, mActivity.getString(R.string.default_font_bold)),
				((TextView) mActivity.findViewById(R.id.ten_miles)).getTypeface());

		// The intent is only peeked here, so it stays queued for runUntil to run below.
		Intent fetch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(ApiService.class.getName(), fetch.getComponent().getClassName());
		// Ten miles converted to meters: 10 × 1609.34 = 16093.4, which arrives as 16093.
		assertEquals(16093, fetch.getIntExtra("LocationsResponse_ExtraDistanceInMeters", 0));
		// The zip's latitude from ZipGeocoder is sent as a float, so it is compared with a
		// tolerance.
		assertEquals(38.88f, fetch.getFloatExtra("LocationsResponse_ExtraMyLatitude", 0), 0.0001f);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowText(0, R.id.title).equals("Arlington Blood Center");
			}
		}));
		assertEquals(6, mList.getCount());
		for (int i = 0; i < mList.getCount(); i++) {
			// The number is the first token of the distance text; for example "0.48 miles" splits
			// to 0.48, which must not exceed the chosen 10.
			assertTrue(Double.parseDouble(rowText(i, R.id.distance).split(" ")[0]) <= 10);
		}
		// a result collapses the search and clears the field
		assertEquals(View.GONE, mActivity.findViewById(R.id.distance_bar).getVisibility());
		assertEquals("", field.getText().toString());
	}

	@Test
	public void zipErrorsAndNoResults() throws Exception {
		start();
		// not five digits: the Crouton, and no fetch
		lastStartedService();
		searchFor("123", R.id.five_miles);
		assertEquals(null, lastStartedService());
		final View filler = mActivity.findViewById(R.id.distance_bar_filler);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return showsText(filler, mActivity.getString(R.string.please_input_a_valid_zip_code));
			}
		}));

		// a zip the geocoder can't place: the zip error, and all around the last position
		searchFor("00000", R.id.five_miles);
		assertEquals(mActivity.getString(R.string.zip_error), dialogMessage());
		Intent fetch = lastStartedService();
		// With no geocoded position the distance extra is left out, and the fetch uses the device
		// position that startServer set.
		assertFalse(fetch.hasExtra("LocationsResponse_ExtraDistanceInMeters"));
		assertEquals((float) Host.LATITUDE, fetch.getFloatExtra("LocationsResponse_ExtraMyLatitude", 0), 0.0001f);
		// Dismissing it lets the next dialogMessage() read only a dialog that opens after this
		// point.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// no places within five miles of the zip: the no-locations dialog, whose Why? explains
		searchFor("99501", R.id.five_miles);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The message is the no_shelters_found format string filled with "5 mi", the label
				// for the five-mile choice.
				return dialogMessage().equals(String.format(mActivity.getString(R.string.no_shelters_found), "5 mi"));
			}
		}));
		// An empty result still leaves the rows from the initial load showing.
		assertEquals(8, mList.getCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.runUntil(dialogShown(R.string.no_locations_explanation)));
	}

	@Test
	public void mapShowsOnePinPerLocationAndOpensItsDetail() throws Exception {
		installMaps();
		start();
		// An empty message shows that no install prompt appeared, because installMaps ran before
		// start.
		assertEquals("", dialogMessage());

		assertTrue(Shadows.shadowOf(mActivity).clickMenuItem(R.id.show_map));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.list_container).getVisibility());
		assertNotNull(Host.createOptionsMenu(mActivity).findItem(R.id.show_list));
		assertNotNull(Host.createOptionsMenu(mActivity).findItem(R.id.search));

		GoogleMap map = map();
		List<Marker> markers = map.getMarkers();
		assertEquals(8, markers.size());
		CameraPosition camera = map.getCameraPosition();
		// Width in degrees of one 256-pixel tile at this zoom, halved. At zoom 10 it is 360 / 1024
		// / 2 ≈ 0.176, so every pin must lie within that distance of the camera target on both
		// axes.
		double halfSpan = 360 / Math.pow(2, camera.zoom) / 2;
		for (Marker marker : markers) {
			assertTrue(Math.abs(marker.getPosition().latitude - camera.target.latitude) <= halfSpan);
			assertTrue(Math.abs(marker.getPosition().longitude - camera.target.longitude) <= halfSpan);
		}
		// Index 1 holds the mobile-unit place and index 0 a local one, so the marker order follows
		// this data.
		Marker erv = markers.get(1);
		assertEquals(mActivity.getString(R.string.erv), erv.getTitle());
		assertEquals(R.drawable.pin_erv, erv.getIcon().resourceId);
		assertEquals(R.drawable.pin_local, markers.get(0).getIcon().resourceId);

		mActivity.findViewById(R.id.zoom_in).performClick();
		// One step in raises the zoom by 1, and two steps out leave it 1 below where it started.
		assertEquals(camera.zoom + 1, map.getCameraPosition().zoom, 0);
		mActivity.findViewById(R.id.zoom_out).performClick();
		mActivity.findViewById(R.id.zoom_out).performClick();
		assertEquals(camera.zoom - 1, map.getCameraPosition().zoom, 0);
		mActivity.findViewById(R.id.my_location).performClick();
		// My location recentres the map on the device position that setDevicePosition reported, at
		// zoom 15.
		assertEquals(15, map.getCameraPosition().zoom, 0);
		assertEquals(Host.LATITUDE, map.getCameraPosition().target.latitude, 0.0001);

		map.clickInfoWindow(erv);
		Intent detail = nextStartedActivity();
		// The mobile-unit pin sends location type 1 together with its place's JSON.
		assertEquals(1, detail.getIntExtra(LocationDetailActivity.LOCATION_TYPE, 0));
		assertTrue(detail.getStringExtra(LocationDetailActivity.LOCATION_JSON).contains("Potomac River Flooding"));

		assertTrue(Shadows.shadowOf(mActivity).clickMenuItem(R.id.show_list));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.list_container).getVisibility());
	}

	@Test
	public void placesWithUnparsableCoordinatesGetNoPinAndTheOtherPinsOpenTheirOwnDetail() throws Exception {
		mServer.stop();
		// mServer now serves bad-coordinates.json instead of the default data, and useAsProxy must
		// run before start() so that the first fetch goes to it.
		mServer = new StandInServer(new File("src/test/resources/bad-coordinates.json"));
		mServer.useAsProxy();
		installMaps();
		start();
		List<Marker> markers = map().getMarkers();
		assertEquals(2, markers.size());
		map().clickInfoWindow(markers.get(0));
		// The detail opened for the first pin carries that pin's own place, which is matched here
		// by its title.
		assertTrue(nextStartedActivity().getStringExtra(LocationDetailActivity.LOCATION_JSON).contains(markers.get(0).getTitle()));
	}

	@Test
	public void withoutTheMapsAppTheInstallPromptShows() throws Exception {
		start();
		assertEquals(mActivity.getString(R.string.install_google_maps), dialogMessage());
		// once the app is installed and the user is back, the map is set up
		installMaps();
		// Pausing and resuming lets the app check again for the maps package it lacked at start.
		mController.pause().resume();
		map().clickInfoWindow(map().getMarkers().get(0));
		assertEquals(LocationDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailShowsEachKindOfPlace() throws Exception {
		start();
		LocationDetailActivity erv = openDetail("Potomac River Flooding");
		assertEquals("Mobile Unit", text(erv, R.id.action_bar_title));
		assertEquals("Distance", text(erv, R.id.address_header));
		assertEquals("0.48 miles", text(erv, R.id.address));
		assertEquals("Food, Water, Blankets", text(erv, R.id.resources));
		assertFalse(text(erv, R.id.updated).isEmpty());
		erv.findViewById(R.id.go_to_location).performClick();
		Intent directions = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The map query is built from the place's latitude and longitude, with four decimals each,
		// followed by its label in parentheses.
		assertEquals("http://maps.google.com/maps?q=loc:38.9000,-77.0300(erv-1-pos)", directions.getDataString());
		erv.findViewById(R.id.im_ok).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
		erv.findViewById(R.id.action_bar_custom_view).performClick();
		assertTrue(erv.isFinishing());

		assertEquals(mActivity.getString(R.string.erv), text(openDetail("Mobile Unit"), R.id.title));

		LocationDetailActivity site = openDetail("Harbor Distribution Point");
		assertEquals("Fixed Site", text(site, R.id.type));
		// A fixed site with no address shows the placeholder line above its distance.
		assertEquals("No address available\n35.60 miles", text(site, R.id.address));
		assertEquals(View.VISIBLE, site.findViewById(R.id.updated).getVisibility());
		// a recycled row shows no address left from the place it showed before
		View recycled = mList.getAdapter().getView(rowTitled("Downtown Chapter Office"), null, mList);
		// The row built for another place is passed back as convertView, which checks that binding
		// clears the address this place lacks.
		recycled = mList.getAdapter().getView(rowTitled("Harbor Distribution Point"), recycled, mList);
		assertEquals("", ((TextView) recycled.findViewById(R.id.address)).getText().toString());

		LocationDetailActivity shelter = openDetail("Eastern High School Shelter");
		assertEquals("1700 East Capitol St NE\nWashington, DC 20003\n3.06 miles", text(shelter, R.id.address));
		// Both the updated value and its header are hidden for shelters, while the fixed site
		// above keeps them visible.
		assertEquals(View.GONE, shelter.findViewById(R.id.updated).getVisibility());
		assertEquals(View.GONE, shelter.findViewById(R.id.updated_header).getVisibility());
		shelter.findViewById(R.id.go_to_location).performClick();
		assertEquals("http://maps.google.com/maps?q=loc:38.8890,-76.9800(Eastern High School Shelter)", nextStartedActivity().getDataString());
	}

	@Test
	public void imSafeHidesTheFirstRunTooltipAndShares() throws Exception {
		start();
		View tooltip = mActivity.findViewById(R.id.im_safe_tooltip);
		assertEquals(View.VISIBLE, tooltip.getVisibility());
		mActivity.findViewById(R.id.im_ok).performClick();
		assertEquals(View.GONE, tooltip.getVisibility());
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I'm Safe via the Red Cross Shelter App.", share.getStringExtra(Intent.EXTRA_TEXT));

		// stored encrypted: neither the key nor the value stands in the file
		Map<String, ?> stored = RuntimeEnvironment.getApplication()
				.getSharedPreferences("connect_preferences", Context.MODE_PRIVATE).getAll();
		assertEquals(1, stored.size());
		// The stored entry is checked as a whole string, so a plain key or a plain "true" value
		// anywhere in it would fail the test.
		assertFalse(stored.toString().contains("seen_tooltip") || stored.toString().contains("true"));

		// start() builds a new controller, so the tooltip state seen after the restart comes only
		// from the stored preference.
		mController.pause().stop().destroy();
		start();
		assertEquals(View.GONE, mActivity.findViewById(R.id.im_safe_tooltip).getVisibility());
	}

	@Test
	public void newPositionReachesTheFragmentAndTheNextFallbackFetch() throws Exception {
		start();
		// the app asks for a position at most once a minute
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Host.setDevicePosition(true, 40.7128, -74.0060);
		// The list is already filled, so this returns after one pass, having run the started
		// services and idled the looper so the new position is delivered.
		Host.runUntil(listFilled());
		lastStartedService();
		// 00000 fails to geocode, so the fetch falls back to the device position, which is now the
		// newly reported one.
		searchFor("00000", R.id.all);
		Intent fetch = lastStartedService();
		assertEquals(40.7128f, fetch.getFloatExtra("LocationsResponse_ExtraMyLatitude", 0), 0.0001f);
		assertEquals(-74.0060f, fetch.getFloatExtra("LocationsResponse_ExtraMyLongitude", 0), 0.0001f);
	}
}
