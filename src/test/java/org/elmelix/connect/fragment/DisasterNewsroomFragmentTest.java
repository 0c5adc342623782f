package org.elmelix.connect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.elmelix.connect.R;
import org.elmelix.connect.activity.DisasterNewsroomDetailActivity;
import org.elmelix.connect.activity.MainActivity;
import org.elmelix.connect.api.model.Article;
import org.elmelix.connect.widget.TitleBarWebView;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DisasterNewsroomFragmentTest {

	private StandInServer mServer;
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private ListView mList;

	@Before
	public void start() throws Exception {
		// Set before the activity starts, so the posted times such as 3:30 PM are printed in UTC
		// whatever the host's zone.
		DateTimeZone.setDefault(DateTimeZone.UTC);
		mServer = Host.startServer();
		Host.setDevicePosition(true, Host.LATITUDE, Host.LONGITUDE);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void stop() {
		mController.pause().stop().destroy();
		mServer.stop();
	}

	private void openNewsroom() throws Exception {
		mActivity.findViewById(R.id.disaster_newsroom).performClick();
		// Either outcome ends the wait, rows or a non-empty error text, so the failure test also
		// returns; mList is looked up on each poll because the section's view appears only after
		// the click. && binds tighter than ||, so each side is checked as a pair.
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				mList = (ListView) mActivity.findViewById(R.id.content).findViewById(R.id.list);
				return mList != null && mList.getCount() > 0
						|| mActivity.findViewById(R.id.empty) != null && ((TextView) mActivity.findViewById(R.id.empty)).length() > 0;
			}
		});
	}

	private String rowText(int position, int id) {
		// Builds a fresh row view for the position and reads the text of the child with that id.
		return ((TextView) mList.getAdapter().getView(position, null, mList).findViewById(id)).getText().toString();
	}

	@Test
	public void newsroomListsTheFeedsArticlesByType() throws Exception {
		openNewsroom();
		// The served feed gives 6 articles, shown in feed order.
		assertEquals(6, mList.getCount());
		assertEquals("Story: Volunteers Open Shelters Along the Potomac", rowText(0, R.id.title));
		assertEquals("Posted: Mon, 14 Dec, 2026 3:30 PM", rowText(0, R.id.posted));
		View first = mList.getAdapter().getView(0, null, mList);
		assertEquals(R.drawable.type_story,
				Shadows.shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		Spanned description = (Spanned) ((TextView) first.findViewById(R.id.description)).getText();
		assertTrue(description.toString().startsWith("Shelters opened overnight"));
		// The description's image is kept as exactly one ImageSpan inside the text.
		assertEquals(1, description.getSpans(0, description.length(), ImageSpan.class).length);

		// the type comes from the title's prefix, which is trimmed with its colon
		assertEquals("Disaster Alert: Winter Storm Warning for the Mid-Atlantic", rowText(1, R.id.title));
		assertEquals("Posted: Sun, 13 Dec, 2026 12:05 PM", rowText(1, R.id.posted));
		assertEquals("Photos: Relief Work After the Floods", rowText(2, R.id.title));
		assertEquals("Video: How to Build an Emergency Kit", rowText(3, R.id.title));
		// nothing left after the prefix: the first category, or else the description
		assertEquals("Disaster Update: Flood Recovery", rowText(4, R.id.title));
		// this one is closed to comments: the feed has no comment elements for it
		assertEquals("Photos: Sandbags along the levee", rowText(5, R.id.title));
	}

	@Test
	public void newsroomReadsTheFeedsEnglishDatesOnADeviceInAnotherLanguage() throws Exception {
		// The feed's English dates must still parse when the default locale is Spanish.
		Locale.setDefault(new Locale("es", "US"));
		openNewsroom();
		// printed in the device's language, which the JDK's locale data words
		assertTrue(rowText(0, R.id.posted).contains(" 2026 3:30 "));
	}

	@Test
	public void failedFetchShowsTheError() throws Exception {
		// With the server down, the fetch fails, and the error text must be the IO error string
		// with the progress view hidden.
		mServer.setDown(true);
		openNewsroom();
		assertEquals(mActivity.getString(R.string.error_io_exception),
				((TextView) mActivity.findViewById(R.id.empty)).getText().toString());
		assertEquals(View.GONE, mActivity.findViewById(R.id.content).findViewById(R.id.progress_container).getVisibility());
	}

	@Test
	public void detailPagesThroughAllArticlesFromTheTappedOne() throws Exception {
		openNewsroom();
		// Tapping row 1 must start the detail activity at index 1.
		mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DisasterNewsroomDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started activities, so the detail activity is built by hand
		// from the captured intent.
		ActivityController<DisasterNewsroomDetailActivity> controller = Robolectric.buildActivity(DisasterNewsroomDetailActivity.class, intent).setup();
		DisasterNewsroomDetailActivity detail = controller.get();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		TextView indicator = (TextView) detail.findViewById(R.id.indicator);
		assertEquals(1, pager.getCurrentItem());
		// The indicator shows position + 1 of the count: index 1 of 6 reads "2 of 6".
		assertEquals("2 of 6", indicator.getText().toString());
		assertEquals("Post", ((TextView) detail.findViewById(R.id.action_bar_title)).getText().toString());

		TitleBarWebView page = page(pager, 1);
		assertEquals("Disaster Alert:", ((TextView) page.findViewById(R.id.type)).getText().toString());
		ShadowWebView.LoadDataWithBaseURL loaded = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
		assertTrue(loaded.data.contains("<p>Prepare an emergency kit before the storm arrives.</p>"));
		// The page HTML must have its %WIDTH% placeholder filled with a max-width and no "Filed
		// under" part left in it.
		assertTrue(loaded.data.contains("max-width: "));
		assertFalse(loaded.data.contains("%WIDTH%") || loaded.data.contains("Filed under"));
		// content with no "Filed under" is kept whole
		assertTrue(Shadows.shadowOf(page(pager, 5)).getLastLoadDataWithBaseURL().data.contains("<p>Sandbags along the levee.</p>"));

		Tracker tracker = GoogleAnalytics.getInstance(detail).getTracker(detail.getString(R.string.ga_trackingId));
		int sent = tracker.getSentViews().size();
		// Moving to index 4 must show "5 of 6" and send exactly one more view.
		pager.setCurrentItem(4);
		assertEquals("5 of 6", indicator.getText().toString());
		List<String> views = tracker.getSentViews();
		assertEquals("New Article Selected", views.get(views.size() - 1));
		assertEquals(sent + 1, views.size());

		// turning the device rebuilds the page with its header and link handling
		controller.recreate();
		// The rebuilt pager's page must pass the same header and link checks as before the
		// recreation.
		page((ViewPager) controller.get().findViewById(R.id.pager), 4);
	}

	/** The page at the position: the article's header above its content, and a tapped link opens outside. */
	private TitleBarWebView page(ViewPager pager, int position) {
		// instantiateItem returns the page fragment for the position, whose view holds the web
		// content.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		TitleBarWebView page = (TitleBarWebView) fragment.getView().findViewById(R.id.web_content);
		// The header title must match the article's formattedTitle from the newsroom list, so
		// openNewsroom must have filled mList first.
		assertEquals(((Article) mList.getAdapter().getItem(position)).formattedTitle,
				((TextView) page.findViewById(R.id.title)).getText().toString());
		String link = "http://newsroom.charity.example/kit";
		// shouldOverrideUrlLoading must return true and start an ACTION_VIEW intent for the link;
		// taking that intent here keeps it out of later getNextStartedActivity calls.
		assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
		return page;
	}
}
