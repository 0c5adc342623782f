package org.elmelix.connect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;

import org.elmelix.connect.R;
import org.elmelix.connect.fragment.DisasterNewsroomFragment;
import org.elmelix.connect.fragment.LocationsFragment;
import org.elmelix.connect.fragment.PrivacyPolicyFragment;
import org.elmelix.connect.fragment.WebViewFragment;
import org.elmelix.connect.fragment.WhoWeAreFragment;
import org.elmelix.connect.widget.NavigationDrawerItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StandInServer mServer;
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	/**
	 * The server and position come before setup so the activity's first requests and location
	 * check see them; the final idle runs work posted to the main looper, such as the prompt or
	 * the first fragment.
	 */
	private void start(boolean gpsEnabled) throws Exception {
		mServer = Host.startServer();
		Host.setDevicePosition(gpsEnabled, Host.LATITUDE, Host.LONGITUDE);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Order matters: the activity stops before the server it may still be calling.
		mController.pause().stop().destroy();
		mServer.stop();
	}

	/**
	 * Depth-first search of the view tree: true as soon as any ProgressBar is found whose isShown
	 * is true, which requires it and every ancestor to be visible. For example, a visible spinner
	 * inside a hidden bar counts as false.
	 */
	private static boolean showsProgress(View view) {
		if (view instanceof ProgressBar && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsProgress(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private Intent nextStartedActivity() {
		// Each call takes the next intent off the queue of started activities, so consecutive
		// calls return different intents, and null once none is left.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private String title() {
		return ((TextView) mActivity.findViewById(R.id.action_bar_title)).getText().toString();
	}

	private Fragment content() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private List<String> sentViews() {
		// Analytics views recorded by the tracker for the app's tracking id, oldest first.
		return GoogleAnalytics.getInstance(mActivity).getTracker(mActivity.getString(R.string.ga_trackingId)).getSentViews();
	}

	private String lastSentView() {
		// Needs at least one sent view, or get(-1) throws.
		List<String> views = sentViews();
		return views.get(views.size() - 1);
	}

	private boolean drawerOpen() {
		// True only while the left drawer is fully open.
		return ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).isDrawerOpen(mActivity.findViewById(R.id.drawer_left));
	}

	/** Taps the bar's home button and lets the drawer settle. */
	private void tapHome() {
		// clickMenuItem returns true only when the activity handled the home item.
		assertTrue(Shadows.shadowOf(mActivity).clickMenuItem(android.R.id.home));
		Host.showFor(mActivity, 1000);
	}

	private void choose(int itemId) {
		// performClick runs the item's listener even while the drawer is closed, so a test may
		// choose an item without tapHome first.
		mActivity.findViewById(R.id.drawer_left).findViewById(itemId).performClick();
		Host.showFor(mActivity, 1000);
	}

	private static AlertDialog locationPrompt() {
		// ShadowDialog keeps every dialog shown since the last reset, so the prompt is picked out
		// by its message text; this returns null when none matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (RuntimeEnvironment.getApplication().getString(R.string.no_location_services)
					.equals(Shadows.shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static boolean locationPromptShown() {
		return locationPrompt() != null && locationPrompt().isShowing();
	}

	@Test
	public void withGpsOffThePromptAsksFirst() throws Exception {
		// With GPS off, the prompt is the first thing shown after start.
		start(false);
		AlertDialog prompt = locationPrompt();
		assertTrue(locationPromptShown());
		// Back leaves the prompt up, so it can only be answered through its buttons.
		prompt.onBackPressed();
		assertTrue(prompt.isShowing());
		// The negative button dismisses it without starting anything.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(locationPromptShown());

		// A fresh activity with GPS still off shows the prompt again; the reset keeps
		// locationPrompt from returning the dismissed dialog of the first activity.
		mController.pause().stop().destroy();
		ShadowDialog.reset();
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		locationPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The positive button must start the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());
	}

	@Test
	public void withGpsOnLocationsShowsFirstWithoutThePrompt() throws Exception {
		start(true);
		assertFalse(locationPromptShown());
		// With GPS on, Locations is the starting section: its fragment is the content, its label
		// is the title and its drawer item is selected.
		assertTrue(content() instanceof LocationsFragment);
		assertEquals("Locations", title());
		assertTrue(mActivity.findViewById(R.id.locations).isSelected());
		List<String> events = EasyTracker.getInstance().getEvents();
		assertEquals("start MainActivity", events.get(events.size() - 1));
		// Stopping must log the stop event; start and resume follow so the @After teardown begins
		// from a resumed activity.
		mController.pause().stop();
		events = EasyTracker.getInstance().getEvents();
		assertEquals("stop MainActivity", events.get(events.size() - 1));
		mController.start().resume();
	}

	@Test
	public void homeButtonOpensAndClosesTheDrawerAndBackClosesItFirst() throws Exception {
		start(true);
		assertFalse(drawerOpen());
		// The options menu has items while the drawer is closed and is empty while it is open.
		assertTrue(Host.createOptionsMenu(mActivity).size() > 0);

		tapHome();
		assertTrue(drawerOpen());
		// With the drawer open the bar swaps its title text for the image; closing it swaps them
		// back.
		assertEquals(View.GONE, mActivity.findViewById(R.id.action_bar_title).getVisibility());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.action_bar_image).getVisibility());
		assertEquals(0, Host.createOptionsMenu(mActivity).size());
		tapHome();
		assertFalse(drawerOpen());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.action_bar_title).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.action_bar_image).getVisibility());

		tapHome();
		// The first back only closes the open drawer and leaves the activity running; the second
		// one finishes it.
		mActivity.onBackPressed();
		Host.showFor(mActivity, 1000);
		assertFalse(drawerOpen());
		assertFalse(mActivity.isFinishing());
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void choosingASectionSwapsContentTitleAndSelection() throws Exception {
		start(true);
		// items and fragments are parallel arrays: the item at index i must put an instance of
		// fragments[i] into the content. The order ends at locations, so the loop finishes back at
		// the starting section.
		int[] items = {R.id.disaster_newsroom, R.id.donate_funds, R.id.give_blood, R.id.who_we_are, R.id.privacy_policy, R.id.locations};
		Class<?>[] fragments = {DisasterNewsroomFragment.class, WebViewFragment.class, WebViewFragment.class,
				WhoWeAreFragment.class, PrivacyPolicyFragment.class, LocationsFragment.class};
		for (int i = 0; i < items.length; i++) {
			tapHome();
			choose(items[i]);
			NavigationDrawerItem item = (NavigationDrawerItem) mActivity.findViewById(items[i]);
			assertEquals(fragments[i], content().getClass());
			assertEquals(item.getText(), title());
			assertEquals(item.getText(), lastSentView());
			assertTrue(item.isSelected());
			// The item chosen just before must lose its selection; (i + n - 1) % n with n = 6
			// gives index 5 (locations, the start section) when i = 0, and i - 1 otherwise.
			assertFalse(mActivity.findViewById(items[(i + items.length - 1) % items.length]).isSelected());
			assertFalse(drawerOpen());
		}

		// choosing the selected item again keeps its fragment and only closes the drawer
		Fragment shown = content();
		int sent = sentViews().size();
		tapHome();
		choose(R.id.locations);
		// Reference equality: choosing the current section must not build a new fragment or send
		// another view.
		assertTrue(shown == content());
		assertEquals(sent, sentViews().size());
		assertFalse(drawerOpen());
	}

	@Test
	public void webSectionsLoadTheirPageWithTheSpinner() throws Exception {
		start(true);
		// Chosen without tapHome, which performClick allows.
		choose(R.id.give_blood);
		WebView web = (WebView) mActivity.findViewById(R.id.web_view);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("http://m.blood.example/"));
		View decor = mActivity.getWindow().getDecorView();
		// The shadow WebView records loadUrl but runs no page, so the client's callbacks are
		// called by hand to check that they turn the spinner on and off.
		assertFalse(showsProgress(decor));
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, Shadows.shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(showsProgress(decor));
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
		assertFalse(showsProgress(decor));

		choose(R.id.donate_funds);
		// Looked up again because choosing another web section replaces the fragment and its
		// WebView.
		web = (WebView) mActivity.findViewById(R.id.web_view);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("http://www.charity.example/m/charitable-donations"));
	}

	@Test
	public void staticSectionsShowTheirText() throws Exception {
		start(true);
		choose(R.id.who_we_are);
		// Each text section must show its string resource word for word.
		assertEquals(mActivity.getString(R.string.who_we_are_text), ((TextView) mActivity.findViewById(R.id.text)).getText().toString());
		choose(R.id.privacy_policy);
		assertEquals(mActivity.getString(R.string.privacy_policy_text), ((TextView) mActivity.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void shareAndFeedbackOpenChoosersWithoutMovingTheSelection() throws Exception {
		start(true);
		// Share and feedback start a chooser rather than switching the content, and each sends its
		// own analytics view.
		choose(R.id.im_ok);
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I'm Safe via the Red Cross Shelter App.", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("I Am OK!", lastSentView());

		choose(R.id.send_feedback);
		// The chooser comes first in the queue; its EXTRA_INTENT is the email intent to check.
		Intent email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());
		assertEquals("Red Cross Shelter Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("\n\n\nAndroid Version 1.0 b1\n", email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Send Feedback", lastSentView());

		// After both, Locations must still be selected and titled.
		assertTrue(mActivity.findViewById(R.id.locations).isSelected());
		assertEquals("Locations", title());
	}

	@Test
	public void companionAppsOpenTheirStorePages() throws Exception {
		start(true);
		// Three parallel arrays: index i gives the drawer item, the suffix of the store package id
		// and the expected analytics view. For example, i = 0 must open the store page for package
		// com.cube.arc.trc and send "Team Red Cross: Volunteer".
		int[] items = {R.id.team_red_cross_volunteer, R.id.tornado, R.id.first_aid, R.id.hurricane, R.id.earthquake, R.id.wildfire, R.id.flood};
		String[] apps = {"trc", "tfa", "fa", "hfa", "efa", "wfa", "ffa"};
		String[] views = {"Team Red Cross: Volunteer", "Tornado", "First Aid", "Hurricane", "Earthquake", "Wildfire", "Flood"};
		for (int i = 0; i < items.length; i++) {
			choose(items[i]);
			Intent store = nextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.cube.arc." + apps[i]));
			assertEquals(views[i], lastSentView());
			// Store links never take the selection, so Locations stays selected after the loop.
			assertFalse(mActivity.findViewById(items[i]).isSelected());
		}
		assertTrue(mActivity.findViewById(R.id.locations).isSelected());
	}
}
