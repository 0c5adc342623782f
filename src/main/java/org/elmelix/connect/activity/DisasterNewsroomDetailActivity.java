/*
 * Shows a swipeable pager of article detail pages, built from a JSON list of articles passed as an
 * intent extra and opened at an optional starting position. onCreate deserializes the list with
 * Gson, hands it and the same Gson instance to the fragment adapter, and attaches a numeric page
 * indicator to the pager. Each newly selected page sends an analytics view through a tracker,
 * while onStart and onStop report the activity's visible period to EasyTracker. Tapping the custom
 * action bar area or the home item closes the activity.
 */
package org.elmelix.connect.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.manuelpeinado.numericpageindicator.NumericPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.elmelix.connect.R;
import org.elmelix.connect.adapter.DisasterNewsroomDetailFragmentAdapter;
import org.elmelix.connect.api.model.Article;

import roboguice.inject.InjectView;

/**
 * Displays and allows swiping between a list of article detail views
 *
 */
public class DisasterNewsroomDetailActivity extends RoboSherlockFragmentActivity {

    /**
     * Callers put a Gson-serialized ArrayList of Article under this key; without it the list stays
     * empty and the pager shows no pages.
     */
    public final static String EXTRA_ARTICLES_JSON = "DisasterNewsroomDetailActivity_ArticlesJson";
    /**
     * Index of the page to show first; it defaults to 0 when absent.
     */
    public final static String EXTRA_INITIAL_POSITION = "DisasterNewsroomDetailActivity_InitialPosition";
    @InjectView(R.id.pager) ViewPager pager;
    @InjectView(R.id.indicator) NumericPageIndicator indicator;
    @InjectView(R.id.action_bar_custom_view) LinearLayout actionBarCustomView;
    @InjectView(R.id.action_bar_title) TextView actionBarTitle;
    private ActionBar mActionBar;
    private ArrayList<Article> mArticles;
    private DisasterNewsroomDetailFragmentAdapter mAdapter;
    /**
     * This one instance is also passed to the adapter.
     */
    private Gson mGson = new Gson();
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disaster_newsroom_detail_activity);
        mActionBar = getSupportActionBar();

        // Allow back action
        actionBarCustomView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DisasterNewsroomDetailActivity.this.finish();
            }
        });
        
        // Set title of activity in action bar
        actionBarTitle.setText(R.string.post);
        
        // Get list of articles and initial position to be displayed
        mArticles = new ArrayList<Article>();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_ARTICLES_JSON)) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<Article> type at
            // runtime, which Gson needs in order to build Article elements.
            Type type = new TypeToken<ArrayList<Article>>(){}.getType();
            mArticles = mGson.fromJson(extras.getString(EXTRA_ARTICLES_JSON), type);
        }
        int initialPosition = 0;
        if (extras != null && extras.containsKey(EXTRA_INITIAL_POSITION)) {
            initialPosition = extras.getInt(EXTRA_INITIAL_POSITION, 0);
        }

        // Set the adapter
        mAdapter = new DisasterNewsroomDetailFragmentAdapter(getSupportFragmentManager(), this, mArticles, mGson);
        pager.setAdapter(mAdapter);
        // Keeps as many pages as there are articles on each side of the current one, so with 5
        // articles every page stays built while swiping.
        pager.setOffscreenPageLimit(mArticles.size());
        // Passing false jumps straight to the starting page without a scroll animation.
        pager.setCurrentItem(initialPosition, false);
        
        // Get a tracker instance
        mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
        
        // Attach the indicator to viewpager and send a tracking event when page changes
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Fires once per newly selected page; the two scroll callbacks below are not
                // needed and stay empty.
                mTracker.sendView("New Article Selected");
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The action bar home/up action should return to parent
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so EasyTracker sees when the screen becomes visible
        // and when it is hidden.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make sure the action bar is shown
        if (mActionBar != null) {
            // getSupportActionBar can return null, so the guard above avoids a crash when there is
            // no action bar.
            mActionBar.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
