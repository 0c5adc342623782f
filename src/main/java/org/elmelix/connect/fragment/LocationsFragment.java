/*
 * Finds emergency response vehicles, fixed sites and shelters near the user and shows them both as
 * a sorted list and as map pins. onViewCreated starts ApiService with the last known coordinates,
 * and a later zip-code search starts it again with the geocoded point and the selected distance.
 * Results come back over the Otto bus as a LocationEvent, which reaches the fragment only between
 * onResume and onPause, when it is registered. populateData merges and sorts the results, feeds
 * the list adapter and rebuilds the markers together with a parallel list that the info-window
 * handler uses to map a tapped pin back to its location. The map is set up lazily on resume, and
 * every map-dependent step first checks that mMap exists.
 */
package org.elmelix.connect.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oak.widget.CancelEditText;
import oak.widget.TextViewWithFont;

import org.elmelix.connect.Datastore;
import org.elmelix.connect.MainApp;
import org.elmelix.connect.R;
import org.elmelix.connect.activity.LocationDetailActivity;
import org.elmelix.connect.activity.MainActivity;
import org.elmelix.connect.adapter.LocationsAdapter;
import org.elmelix.connect.api.ApiService;
import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.RedCrossLocation;
import org.elmelix.connect.api.model.Shelter;
import org.elmelix.connect.api.response.BaseResponse;
import org.elmelix.connect.api.response.LocationResponse;
import org.elmelix.connect.location.LocationChangedEvent;
import org.elmelix.connect.otto.BusProvider;
import org.elmelix.connect.otto.LocationEvent;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * The fragment is the Otto subscriber for location results and the parent of a child
 * SupportMapFragment, so results can arrive before the map exists.
 */
@SuppressWarnings("deprecation")
public class LocationsFragment extends RoboSherlockFragment {

	/**
	 * RoboGuice binds these views during super.onViewCreated, so they are usable only from that
	 * point on.
	 */
	@InjectView(R.id.progress_container) FrameLayout progressContainer;
	@InjectView(R.id.map_container) FrameLayout mapContainer;
	@InjectView(R.id.list) ListView list;
	@InjectView(R.id.distance_bar) LinearLayout distanceBar;
	@InjectView(R.id.list_container) FrameLayout listContainer;
	@InjectView(R.id.empty) TextView empty;
	@InjectView(R.id.my_location) ImageView myLocation;
	@InjectView(R.id.zoom_in) TextView zoomInButton;
	@InjectView(R.id.zoom_out) TextView zoomOutButton;
	@InjectView(R.id.im_ok) ImageView imOk;
	@InjectView(R.id.im_safe_tooltip) LinearLayout imSafeTooltip;
	/**
	 * Used as the parent for every Crouton alert, so the alerts appear at the distance bar rather
	 * than at the top of the activity.
	 */
	@InjectView(R.id.distance_bar_filler) FrameLayout distanceBarFiller;

	/**
	 * A format string whose placeholder receives the visible text of the selected distance button.
	 */
	@InjectResource(R.string.no_shelters_found) String noSheltersFound;
	@InjectResource(R.string.default_font_bold) String defaultFontBold;
	@InjectResource(R.string.default_font_light) String defaultFontLight;
	
	@Inject Datastore mDatastore;

	/**
	 * The merged, sorted result of the last successful fetch; populateData replaces it with a new
	 * list rather than clearing it.
	 */
	private ArrayList<RedCrossLocation> mLocations = new ArrayList<RedCrossLocation>();
	/**
	 * Kept parallel to mMarkers: the marker at index i stands for the location at index i. A
	 * location whose coordinates can't be parsed has no marker. Both are rebuilt together in
	 * populateData.
	 */
	private ArrayList<RedCrossLocation> mMarkedLocations = new ArrayList<RedCrossLocation>();
	/**
	 * Markers currently on the map; populateData removes each one from the map before replacing
	 * the list.
	 */
	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private LocationsAdapter mLocationsAdapter;
	/**
	 * The one distance button currently selected; its tag is either "All" or a number that
	 * getLocations parses as meters.
	 */
	private TextView mCurrentlySelectedDistance; 
	/**
	 * Reassigned every time the options menu is rebuilt, so it always refers to the current search
	 * item.
	 */
	private MenuItem mSearchMenuItem;
	/**
	 * Camera padding for bounds updates; it starts at 50 and onCreate replaces it with 40dp in
	 * pixels, for example 80 on a density-2.0 screen.
	 */
	private float mapPaddingPx = 50;
	private GoogleMap mMap;
	/**
	 * Set as the first step of setUpMap so that later calls to setUpMapIfNeeded skip setup.
	 */
	private boolean mMapSetUp;
	private FragmentManager mFragmentManager;
	private SupportMapFragment mMapFragment;
	/**
	 * Set to true before the first fetch and cleared when the first result arrives; only logging
	 * reads it.
	 */
	private boolean mOneShot = true;
	/**
	 * The last known position; lastLat and lastLong are the fallback whenever the map has no
	 * my-location fix.
	 */
	private LocationInfo mLocationInfo;
	private Geocoder mGeocoder;
	private Tracker mTracker;
	
	/**
	 * True only for exactly five digits: "12345" passes, while "1234", "123456" and "12345-6789"
	 * fail. A null argument makes matcher throw, so callers check for empty text first.
	 */
	public static boolean isAValidZipCode(final String zip){
		Pattern pattern;
		Matcher matcher;
		final String zipPattern ="^\\d{5}$";
		pattern = Pattern.compile(zipPattern);
		matcher = pattern.matcher(zip);
		return matcher.matches();
	}

	/**
	 * Gets notified when an updated location occurs
	 * @param event Updated location
	 */
	@Subscribe 
	public void locationChanged(final LocationChangedEvent event) {
		// Also called directly from onCreate to seed the value before any bus event arrives.
		mLocationInfo = event.locationInfo;
	}
	
	/**
	 * When a LocationEvent is received, this method will be called and display the data in the ListView and on the map
	 * @param event LocationEvent containing the fetched locations
	 */
	@Subscribe 
	public void onGetLocations(LocationEvent event) {
		Log.i(MainApp.TAG, "onGetLocations()");
		
		// The flag affects only the log output; results are handled the same way whether or not
		// this is the first one.
		if(mOneShot){
			Log.i(MainApp.TAG, "onGetLocations() oneShot");
			mOneShot = false;
		}
		
		// The spinner is hidden before the error check so that it goes away on both the error path
		// and the success path.
		progressContainer.setVisibility(View.GONE);
		
		// On an error the message is shown and the current list and markers are left as they were.
		if(event.response.error != BaseResponse.ERROR_NONE){
			Crouton.showText(getActivity(), event.response.errorMessageResId, Style.ALERT, distanceBarFiller);
		}
		
		else{
			// Any other runtime failure while filling the list or map is logged and dropped. The
			// progress view is already hidden by this point.
			try {
				populateData(event);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the message from the selected button's tag: "All" gets the general explanation, and
	 * any other distance is named through the format string. The tag must be non-null, or the
	 * equals call throws.
	 */
	private void buildAlertNoSheltersFound(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(mCurrentlySelectedDistance.getTag().equals("All"))
			builder.setMessage(R.string.no_locations_why_text);
		else
			builder.setMessage(String.format(noSheltersFound, mCurrentlySelectedDistance.getText().toString()));

		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false)
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setPositiveButton(R.string.no_locations_why, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Dismisses this dialog before opening the explanation, so only one dialog is on
				// screen.
				buildAlertNoSheltersFoundWhy();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void buildAlertNoSheltersFoundWhy(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.no_locations_why);
		builder.setMessage(R.string.no_locations_explanation);
		builder.setCancelable(false)
		.setNegativeButton(R.string.no_locations_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens the Maps listing in the store app through a market: URI.
	 */
	private DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(intent);
			}
		};
	}
	
	/**
	 * The map is fetched and set up once. If getMap returns null, or the Maps app is missing, the
	 * next onResume tries again. setUpMap runs only when the Maps app is installed and a map was
	 * obtained.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.

		if (mMap == null || !mMapSetUp) {
			// Fetched on every attempt because getMap can return null while the child fragment's
			// view is not ready yet.
			mMap = mMapFragment.getMap();
			
			if(isGoogleMapsInstalled()){
				// Check if we were successful in obtaining the map.
	
				if (mMap != null) {
					setUpMap();
				}
			}
			
			else{
	
				// Shown on every resume while Maps is missing, because mMapSetUp stays false. Not
				// cancelable, so the install button is the only way to close it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
				builder.setMessage(getString(R.string.install_google_maps));
	
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.install), getGoogleMapsListener());
	
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Runs once per fragment instance. The built-in my-location button and zoom controls are
	 * turned off because the layout's own buttons, wired in onViewCreated, take their place.
	 * setMyLocationEnabled keeps the location dot and makes getMyLocation available.
	 */
	private void setUpMap() {
		mMapSetUp = true;
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(true);
		mMap.getUiSettings().setTiltGesturesEnabled(true);
		mMap.getUiSettings().setScrollGesturesEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(false); //disable the Google Maps default "My Location" button
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setMyLocationEnabled(true);
		mMap.setIndoorEnabled(true);
		// Finds the tapped marker's index in mMarkers and opens the location at the same index in
		// mMarkedLocations. This depends on populateData always adding to both lists together.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				mTracker.sendView("Map Callout Tapped");
				// When an info bubble is clicked, find which marker we tapped, and then launch the detail screen with the object that the marker represents.
				
				for(int i = 0; i < mMarkers.size(); i++){
					Marker m = mMarkers.get(i);
					if(marker.equals(m)){
						launchDetailActivity(mMarkedLocations.get(i));
						break;
					}
				}
			}
		});
		
		// If markers already exist, the camera fits all of them plus the user's position;
		// otherwise it centres on the last known position.
		if(mMarkers != null && mMarkers.size() > 0){
			LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

			//build a LatLngBounds object from all of the makers so we can pan/zoom it into the view;
			Location myLoc = mMap.getMyLocation();

			if(myLoc != null){
				latLngBuilder.include(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
			}

			else{
				// The map has no fix yet, so the stored last location is used instead.
				latLngBuilder.include(new LatLng(mLocationInfo.lastLat, mLocationInfo.lastLong));
			}

			for(Marker m : mMarkers)
				latLngBuilder.include(m.getPosition());

			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), (int) mapPaddingPx)); 

		}
		
		else{
			// Zoom 15, no tilt and north up, centred on the last known position.
			CameraPosition camera = new CameraPosition.Builder()
			.target(new LatLng(mLocationInfo.lastLat, mLocationInfo.lastLong))
			.zoom(15)
			.tilt(0)
			.bearing(0)
			.build();
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
		}
	}

	/**
	 * Handles a successful response. If all three result lists are empty, it shows the no-results
	 * dialog and keeps the current list and markers unchanged.
	 */
	private void populateData(LocationEvent event){
        if (event.ervs.size() > 0 || event.fixedLocations.size() > 0 || event.shelters.size() > 0) {

            mLocations = new ArrayList<RedCrossLocation>();
            mLocations.addAll(event.ervs);
            mLocations.addAll(event.fixedLocations);
            mLocations.addAll(event.shelters);
            // Sorting before both the adapter and the marker loop keeps list order and marker
            // order the same.
            Collections.sort(mLocations);

            // The adapter receives the same list instance that backs mLocations, so list positions
            // match the sorted order.
            mLocationsAdapter.setData(
                    mLocations);

            mLocationsAdapter.notifyDataSetChanged();

            // Old pins must leave the map before the lists are replaced; otherwise they would stay
            // visible but could no longer be found by the info-window lookup.
            for (Marker m : mMarkers)
                m.remove();

            mMarkers = new ArrayList<Marker>();
            mMarkedLocations = new ArrayList<RedCrossLocation>();

            //build a LatLngBounds object from all of the makers so we can pan/zoom it into the view;
            LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

            //before looping through all the Locations objects, let's add my location...
            if (mMap != null) {
                Location myLoc = mMap.getMyLocation();

                if (myLoc != null) {
                    latLngBuilder.include(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
                } else {
                    latLngBuilder.include(new LatLng(mLocationInfo.lastLat, mLocationInfo.lastLong));
                }
            } else {
                latLngBuilder.include(new LatLng(mLocationInfo.lastLat, mLocationInfo.lastLong));
            }

            for (RedCrossLocation rcl : mLocations) {
                // Coordinates arrive as strings. A location of any kind with a bad or missing value,
                // or results that arrive before the map exists, are logged and get no marker; the
                // rest still do.
                try {
                    // Each branch parses both coordinates before calling addMarker, so a parse
                    // failure adds to neither list. For example, with three results of which one
                    // has a bad latitude, mMarkers and mMarkedLocations both end up with two
                    // entries at matching indices. A result that is none of the three types
                    // appears in the list only.
                    if (rcl instanceof Erv) {
                        LatLng position = new LatLng(Double.parseDouble(((Erv) rcl).position.latitude), Double.parseDouble(((Erv) rcl).position.longitude));
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_erv))
                                .title(getString(R.string.erv))
                                .draggable(false)
                                .anchor(0.5F, 1.0F));

                        latLngBuilder.include(position);
                        Log.i(MainApp.TAG, "Adding ERV map marker");
                        mMarkers.add(marker);
                        mMarkedLocations.add(rcl);
                    } else if (rcl instanceof FixedLocation) {
                        // Fixed sites and shelters keep their coordinates one level deeper, under
                        // position.coordinates, while an Erv keeps them directly under position.
                        LatLng position = new LatLng(Double.parseDouble(((FixedLocation) rcl).position.coordinates.latitude), Double.parseDouble(((FixedLocation) rcl).position.coordinates.longitude));
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_local))
                                .title(TextUtils.isEmpty(((FixedLocation) rcl).name) ? getString(R.string.fixed_site) : ((FixedLocation) rcl).name)
                                .snippet(((FixedLocation) rcl).formattedLocation)
                                .draggable(false)
                                .anchor(0.5F, 1.0F));

                        latLngBuilder.include(position);
                        Log.i(MainApp.TAG, "Adding Location map marker");
                        mMarkers.add(marker);
                        mMarkedLocations.add(rcl);
                    } else if (rcl instanceof Shelter) {
                        LatLng position = new LatLng(Double.parseDouble(((Shelter) rcl).position.coordinates.latitude), Double.parseDouble(((Shelter) rcl).position.coordinates.longitude));
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_shelter))
                                .title(TextUtils.isEmpty(((Shelter) rcl).title) ? getString(R.string.shelter) : ((Shelter) rcl).title)
                                .snippet(((Shelter) rcl).formattedLocation)
                                .draggable(false)
                                .anchor(0.5F, 1.0F));

                        latLngBuilder.include(position);
                        Log.i(MainApp.TAG, "Adding Shelter map marker");
                        mMarkers.add(marker);
                        mMarkedLocations.add(rcl);
                    }
                } catch (Exception e) {
                    Log.e(MainApp.TAG, e.toString());
                }
            }

            // Animates to the bounds built above, which include the user point and every marker
            // that was added.
            if (mMap != null && mLocations.size() > 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), (int) mapPaddingPx));
            }

            // Collapsing the search view after results arrive also triggers
            // onMenuItemActionCollapse, which clears the search field; the keyboard is then hidden
            // here as well.
            if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
                mSearchMenuItem.collapseActionView();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchMenuItem.getActionView().getWindowToken(), 0);
            }

        } else {
            buildAlertNoSheltersFound();
        }	
    }
	
	private boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        // Looks up the Maps package; NameNotFoundException means it is not installed.
	        getSherlockActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mFragmentManager = getChildFragmentManager();
		// Converts 40dp to pixels for the current screen.
		mapPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mLocationInfo = new LocationInfo(getActivity());
		// Seeds mLocationInfo through the same path a bus event uses, so getLocations has
		// coordinates before any update arrives.
		locationChanged(new LocationChangedEvent(mLocationInfo));
		mTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getString(R.string.ga_trackingId));
		mGeocoder = new Geocoder(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.locations_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The tooltip is shown only once ever: the flag is saved as soon as it is shown, even if
		// the user never dismisses it.
		if(!mDatastore.getSeenTooltip()){
			imSafeTooltip.setVisibility(View.VISIBLE);
			mDatastore.setSeenTooltip(true);
		}

		imSafeTooltip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imSafeTooltip.setVisibility(View.GONE);
			}
		});

		// A new map fragment is added each time the view is created. The commit is asynchronous,
		// so getMap can still return null in onResume, and setUpMapIfNeeded allows for that.
		mMapFragment = new SupportMapFragment();
		mFragmentManager.beginTransaction().add(R.id.map_container, mMapFragment).commit();
		mLocationsAdapter = new LocationsAdapter(getActivity());
		list.setAdapter(mLocationsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mTracker.sendView("Location List Item Tapped");
				// The position indexes the adapter's data, which is the sorted mLocations list.
				launchDetailActivity(mLocationsAdapter.getItem(position));
			}
		});
		// The empty view shows while the adapter has no items, for example before the first result
		// arrives.
		list.setEmptyView(empty);

		/**
		 * Map Widgets
		 */

		myLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// My Location button listener (our own implementation)
				if(mMap != null){

					// Uses the map's own fix when it has one, otherwise the stored last location;
					// either way it zooms to 15.
					Location myLoc = mMap.getMyLocation();

					//Move the camera to the user's location and zoom in!
					CameraPosition.Builder cameraPositionBuilder = 
							new CameraPosition.Builder().zoom(15).tilt(0).bearing(0);

					if(myLoc != null)
						cameraPositionBuilder.target(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
					  else
						cameraPositionBuilder.target(new LatLng(mLocationInfo.lastLat, mLocationInfo.lastLong));

					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
				}
			}
		});

		zoomInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Zoom In button listener
				if(mMap != null){
					mMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});

		zoomOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Zoom Out button listener
				if(mMap != null){
					mMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});

		imOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTracker.sendView("I Am Safe!");
				imSafeTooltip.setVisibility(View.GONE);
				MainActivity.showImOkDialog(getActivity());
			}
		});

		/**
		 * Search bar!
		 */
		mCurrentlySelectedDistance = (TextView) view.findViewById(R.id.five_miles);
		// Five miles is the default selection, and the bold typeface marks whichever button is
		// selected.
		mCurrentlySelectedDistance.setSelected(true);
		mCurrentlySelectedDistance.setTypeface(TextViewWithFont.getStaticTypeFace(getActivity(), defaultFontBold));
		
		// All five distance buttons share the same selection logic, so a single listener is
		// attached to each of them in turn.
		ArrayList<TextView> distanceButtons = new ArrayList<TextView>();
		distanceButtons.add((TextView) view.findViewById(R.id.all));
		distanceButtons.add(mCurrentlySelectedDistance);
		distanceButtons.add((TextView) view.findViewById(R.id.ten_miles));
		distanceButtons.add((TextView) view.findViewById(R.id.twenty_five_miles));
		distanceButtons.add((TextView) view.findViewById(R.id.fifty_miles));
		
		for(TextView textView : distanceButtons){
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the button that is already selected does nothing. Otherwise the
					// selection and the bold font move to the tapped button. Changing the distance
					// does not fetch anything; the value is read only when a search runs.
					if(mCurrentlySelectedDistance != v){
						mCurrentlySelectedDistance.setSelected(false);
						mCurrentlySelectedDistance.setTypeface(TextViewWithFont.getStaticTypeFace(getActivity(), defaultFontLight));
						mCurrentlySelectedDistance = (TextView) v;
						
						mCurrentlySelectedDistance.setTypeface(TextViewWithFont.getStaticTypeFace(getActivity(), defaultFontBold));
						v.setSelected(true);
					}
				}
			});
		}
		
		// Rebuilds the menu so that onCreateOptionsMenu picks the map or list variant for the
		// current view.
		getSherlockActivity().supportInvalidateOptionsMenu();
		mOneShot = true;
		// The initial fetch uses the last known position and sends no distance extra.
		getLocations();

		Log.i(MainApp.TAG, "onViewCreated finished!");
	}

	@Override
	public void onResume() {
		Log.i(MainApp.TAG, "onResume()");
		super.onResume();
		
		// Registering here and unregistering in onPause means results posted while the fragment is
		// paused are not delivered to it.
		BusProvider.getInstance().register(this);
		setUpMapIfNeeded();
	}
	
	@Override
	public void onPause() {
		Log.i(MainApp.TAG, "onPause()");
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
	
	private void getLocations(){

		Log.i(MainApp.TAG, "getLocations() for lat: " + mLocationInfo.lastLat + ", long: " + mLocationInfo.lastLong);
		
		// Shows the spinner until onGetLocations hides it again.
		progressContainer.setVisibility(View.VISIBLE);
		final Intent getLocationsIntent = new Intent(getActivity(), ApiService.class);
		getLocationsIntent.putExtra(ApiService.API_CALL, ApiService.GET_LOCATIONS);
		getLocationsIntent.putExtra(LocationResponse.EXTRA_MY_LATITUDE, mLocationInfo.lastLat);
		getLocationsIntent.putExtra(LocationResponse.EXTRA_MY_LONGITUDE, mLocationInfo.lastLong);
		getActivity().startService(getLocationsIntent);
	}

	/**
	 * A distance of "All" sends no distance extra. Any other value is parsed as whole meters, so a
	 * tag of "16093" sends 16093. A non-numeric value throws NumberFormatException, which the
	 * search listener catches.
	 */
	private void getLocations(String distance, float zipCodeLat, float zipCodeLong){

		Log.i(MainApp.TAG, "getLocations() for distance: " + distance + " & lat: " + zipCodeLat + " & long: " + zipCodeLong);
		
		progressContainer.setVisibility(View.VISIBLE);
		
		final Intent fetchLocationsIntent = new Intent(getActivity(), ApiService.class);
		fetchLocationsIntent.putExtra(ApiService.API_CALL, ApiService.GET_LOCATIONS);

		if(!distance.equals("All")){
			int metersDistance = Integer.parseInt(distance);
			fetchLocationsIntent.putExtra(LocationResponse.EXTRA_DISTANCE_IN_METERS, metersDistance);
		}
		
		fetchLocationsIntent.putExtra(LocationResponse.EXTRA_MY_LATITUDE, zipCodeLat);
		fetchLocationsIntent.putExtra(LocationResponse.EXTRA_MY_LONGITUDE, zipCodeLong);
		getActivity().startService(fetchLocationsIntent);
	}
	
	/**
	 * Fires on the keyboard's search action or when the Enter key is released; any key event that
	 * is not ACTION_DOWN counts. It always returns true, so the editor event is consumed.
	 */
	private TextView.OnEditorActionListener mSearchListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH || 
					( event != null && event.getAction() != KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ){

				mTracker.sendView("Search Initiated");
				String text = v.getText().toString();
				// Empty text, or text that is not exactly five digits, only shows a prompt and
				// fetches nothing.
				if(!TextUtils.isEmpty(text) && isAValidZipCode(text)){

					try {
						// Asks for one match. An empty result makes get(0) throw, and that case,
						// like an IOException from the geocoder, lands in the catch block below.
						List<Address> addresses = mGeocoder.getFromLocationName(text, 1);

						Log.d("redcross", "zipcode: " + text + "lat: " + addresses.get(0).getLatitude() + "lon: " + addresses.get(0).getLongitude());

						getLocations((String) mCurrentlySelectedDistance.getTag(), (float) addresses.get(0).getLatitude(), (float) addresses.get(0).getLongitude());
					} catch (Exception e) {
						e.printStackTrace();

						// On any failure, it fetches every location around the last known position
						// and then explains the zip-code error.
						getLocations("All", mLocationInfo.lastLat, mLocationInfo.lastLong);

						AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
						builder.setMessage(getString(R.string.zip_error));

						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
				else
					Crouton.showText(getActivity(), R.string.please_input_a_valid_zip_code, Style.ALERT, distanceBarFiller);
			}

			return true;
		}
	};
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		
		// An invisible list container means the map is showing, so the map menu is used. A null
		// container, before the view exists, falls back to the list menu.
		if(listContainer != null && listContainer.getVisibility() == View.INVISIBLE)
			inflater.inflate(R.menu.locations_fragment_map_menu, menu);
		else
			inflater.inflate(R.menu.locations_fragment_list_menu, menu);
		
        // Both menu resources must contain R.id.search; otherwise mSearchMenuItem is null here and
        // the next call throws.
        mSearchMenuItem = menu.findItem(R.id.search);
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                getSherlockActivity().getSupportActionBar().setDisplayUseLogoEnabled(true);
                getSherlockActivity().getSupportActionBar().setLogo(R.drawable.ic_logo);

                distanceBar.setVisibility(View.VISIBLE);
                
                CancelEditText searchField = (CancelEditText) item.getActionView().findViewById(R.id.search_field);
                // Restricts the field to a numeric keyboard, which suits zip-code entry.
                searchField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchField.setOnEditorActionListener(mSearchListener);
                
                searchField.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Requests the keyboard right away, because the field has just taken focus.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	// Hides the distance bar and empties the field, so the next expansion starts
            	// blank.
            	distanceBar.setVisibility(View.GONE);
            	
            	CancelEditText searchField = (CancelEditText) item.getActionView().findViewById(R.id.search_field);
            	searchField.setText("");
            	searchField.clearFocus();

            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                return true; // Return true to collapse action view
            }
        });

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case R.id.search:
			// Only tracks the tap; the expand listener handles opening the search field.
			mTracker.sendView("Search Bar Tapped");
			break;
		case R.id.show_map:
			mTracker.sendView("Flip to Map View");
			// Hiding the list reveals the map behind it; rebuilding the menu swaps the toggle item
			// so the user can flip back.
			listContainer.setVisibility(View.INVISIBLE);
			getSherlockActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.show_list:
			mTracker.sendView("Flip to List View");
			listContainer.setVisibility(View.VISIBLE);
			getSherlockActivity().supportInvalidateOptionsMenu();
			break;

		// Any other item goes to the superclass, which decides whether it was handled.
		default: return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	/**
	 * Passes the location's type and its JSON form as extras; the detail screen works from these
	 * rather than from the object itself.
	 */
	private void launchDetailActivity(RedCrossLocation location){
		Intent locationDetailIntent = new Intent(getActivity(), LocationDetailActivity.class);
		locationDetailIntent.putExtra(LocationDetailActivity.LOCATION_TYPE, location.locationType);
		locationDetailIntent.putExtra(LocationDetailActivity.LOCATION_JSON, location.jsonRepresentation);
		startActivity(locationDetailIntent);
	}
}
