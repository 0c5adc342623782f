package org.elmelix.connect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;

import org.elmelix.connect.R;
import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.RedCrossLocation;
import org.elmelix.connect.api.model.ResourceOrService;
import org.elmelix.connect.api.model.Shelter;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Display details for a mobile unit, fixed site or shelter.
 * 
 * 
 */
public class LocationDetailActivity extends RoboSherlockFragmentActivity {

    @InjectView(R.id.action_bar_custom_view) LinearLayout actionBarCustomView;
    @InjectView(R.id.action_bar_title) TextView actionBarTitle;
    @InjectView(R.id.icon) ImageView icon;
    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.type) TextView type;
    @InjectView(R.id.address_header) TextView addressHeader;
    @InjectView(R.id.address) TextView address;
    @InjectView(R.id.updated_header) TextView updatedHeader;
    @InjectView(R.id.updated_divider) View updatedDivider;
    @InjectView(R.id.updated) TextView updated;
    @InjectView(R.id.resources) TextView resources;
    @InjectView(R.id.distance) TextView distance;
    @InjectView(R.id.go_to_location) ImageView goToLocation;
    @InjectView(R.id.im_ok) ImageView imOk;
    @InjectResource(R.string.n_miles) String dynamicMiles;
    /**
     * Both extras are required: the JSON of the location and an int type (RedCrossLocation.ERV,
     * LOCATION or SHELTER) that picks the class.
     */
    public static final String LOCATION_JSON = "LocationDetailActivity_LocationJson";
    public static final String LOCATION_TYPE = "LocationDetailActivity_LocationType";
    /**
     * Obtained at the very start of onCreate, before any click listener that uses it can fire.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_activity);
        
        // Get a tracker instance
        mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
        
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(LOCATION_JSON) && extras.containsKey(LOCATION_TYPE)) {
            
            // Only one of these is assigned, depending on the location type
            final Erv erv;
            final Shelter shelter;
            final FixedLocation location;
            
            // Use the location type to know which class to deserialize the JSON into
            switch (extras.getInt(LOCATION_TYPE)) {
                case RedCrossLocation.ERV:
                    // For an ERV the coordinates are read directly from position, while fixed
                    // sites and shelters nest them under position.coordinates.
                    erv = new Gson().fromJson(extras.getString(LOCATION_JSON), Erv.class);
                    
                    // Setup UI for an ERV
                    actionBarTitle.setText(getString(R.string.mobile_unit));
                    goToLocation.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The view is sent on every tap, before the maps intent starts another
                            // activity.
                            mTracker.sendView("Get Directions");
                            
                            // Builds a query such as loc:40.7,-74.0(42): latitude, then longitude,
                            // then the position id in parentheses as the pin label.
                            String uriString = "http://maps.google.com/maps?q=loc:" + erv.position.latitude + "," + erv.position.longitude + "(" + erv.position.id + ")";
                            Log.d("redcross", uriString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                            // ACTION_VIEW with an http URI lets the system choose which installed
                            // app, such as a maps app or browser, opens it.
                            startActivity(intent);                    
                        }
                    });
                    icon.setImageResource(R.drawable.type_erv);
                    icon.setContentDescription(getString(R.string.mobile_unit));
                    
                    // Title could be null if this ERV is not tied to a disaster
                    if (erv.disaster != null && !TextUtils.isEmpty(erv.disaster.name)) {
                        title.setText(erv.disaster.name);
                    }
                    // If disaster was null or no disaster name instead put generic name
                    else {
                        title.setText(R.string.erv);
                    }
                    type.setText(R.string.mobile_unit);
                    addressHeader.setText(R.string.distance);
                    // The distance arrives already formatted and only fills the placeholder in the
                    // n_miles format string; no unit conversion happens here.
                    address.setText(String.format(getString(R.string.n_miles), erv.formattedDistance));
                    updated.setText(erv.updated);
                    StringBuilder sb = new StringBuilder();
                    String sep = "";
                    // Joins names with a comma by writing an empty separator before the first
                    // item, so names A, B, C give "A, B, C" and an empty list gives an empty
                    // string.
                    for (ResourceOrService resource : erv.resources) {
                        sb.append(sep);
                        sep = ", ";
                        sb.append(resource.name);
                    }
                    resources.setText(sb.toString());
                    break;
                case RedCrossLocation.LOCATION:
                    location = new Gson().fromJson(extras.getString(LOCATION_JSON), FixedLocation.class);
                    
                    // Setup UI for a location
                    actionBarTitle.setText(getString(R.string.fixed_site));
                    goToLocation.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            mTracker.sendView("Get Directions");
                            
                            // Uri.encode with space as an allowed character escapes symbols in the
                            // name but leaves spaces as typed, so "Hall & Annex" becomes "Hall %26
                            // Annex" and the ampersand cannot split the query.
                            String uriString = "http://maps.google.com/maps?q=loc:" + location.position.coordinates.latitude + "," + location.position.coordinates.longitude + "(" + Uri.encode(location.name, " ") + ")";
                            Log.d("redcross", uriString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                            startActivity(intent);                    
                        }
                    });
                    icon.setImageResource(R.drawable.type_local);
                    icon.setContentDescription(getString(R.string.fixed_site));
                    title.setText(location.name);
                    type.setText(R.string.fixed_site);
                    // If the formatted location is blank then use a generic "no address available" String
                    address.setText(TextUtils.isEmpty(location.formattedLocation) ? getString(R.string.no_address_available) : location.formattedLocation);
                    // The address view ends up on two lines: the formatted location or its
                    // fallback, and then the distance after a newline.
                    address.append("\n" + String.format(getString(R.string.n_miles), location.formattedDistance));
                    updated.setText(location.updated);
                    StringBuilder resourcesSb = new StringBuilder();
                    String resourcesSep = "";
                    // Fixed sites list services rather than resources, joined with the same
                    // separator trick as an ERV's resources.
                    for (ResourceOrService resource : location.services) {
                        resourcesSb.append(resourcesSep);
                        resourcesSep = ", ";
                        resourcesSb.append(resource.name);
                    }
                    resources.setText(resourcesSb.toString());
                    break;
                case RedCrossLocation.SHELTER:
                    shelter = new Gson().fromJson(extras.getString(LOCATION_JSON), Shelter.class);
                    
                    // Setup UI for a shelter. Note: Shelters do not have resources and therefore do not show the updated time
                    actionBarTitle.setText(getString(R.string.shelter));
                    goToLocation.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            mTracker.sendView("Get Directions");
                            
                            // Same query shape as for a fixed site, labelled with the shelter's
                            // encoded title instead of a name.
                            String uriString = "http://maps.google.com/maps?q=loc:" + shelter.position.coordinates.latitude + "," + shelter.position.coordinates.longitude + "(" + Uri.encode(shelter.title, " ") + ")";
                            Log.d("redcross", uriString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                            startActivity(intent);                    
                        }
                    });
                    icon.setImageResource(R.drawable.type_shelter);
                    icon.setContentDescription(getString(R.string.shelter));
                    title.setText(shelter.title);
                    type.setText(R.string.shelter);
                    // If the formatted location is blank then use a generic "no address available" String
                    address.setText(TextUtils.isEmpty(shelter.formattedLocation) ? getString(R.string.no_address_available) : shelter.formattedLocation);
                    // As for fixed sites, the distance goes on a second line under the address.
                    address.append("\n" + String.format(getString(R.string.n_miles), shelter.formattedDistance));
                    // Shelters do not have resources therefore remove the view of them
                    updatedHeader.setVisibility(View.GONE);
                    updated.setVisibility(View.GONE);
                    updatedDivider.setVisibility(View.GONE);
                    break;
            }
        }
        
        imOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses the same dialog helper as MainActivity, passing this activity, so it works
                // for every location type and even when no extras arrived.
                MainActivity.showImOkDialog(LocationDetailActivity.this);
            }
        });
        
        // Close activity when the action bar custom view area is clicked
        actionBarCustomView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LocationDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so EasyTracker sees when this screen becomes visible
        // and when it is hidden.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
