/*
 * Runs the app's main screen, a navigation drawer beside a content area whose fragment changes
 * with the tapped drawer item. onCreate sets up the action bar and drawer toggle, warns when the
 * GPS provider is off, shows the locations fragment by default and gets the analytics tracker.
 * Drawer taps reach navigationDrawerItemClick, which either starts another activity (share
 * chooser, feedback email, store pages) or, for fragment items, moves the selection indicator,
 * swaps the content through setContentFragment and updates the title. The toggle's callbacks swap
 * the action bar's title text and image and invalidate the menu, so onPrepareOptionsMenu can clear
 * it while the drawer shows.
 */
package org.elmelix.connect.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import org.elmelix.connect.R;
import org.elmelix.connect.fragment.DisasterNewsroomFragment;
import org.elmelix.connect.fragment.LocationsFragment;
import org.elmelix.connect.fragment.PrivacyPolicyFragment;
import org.elmelix.connect.fragment.WebViewFragment;
import org.elmelix.connect.fragment.WhoWeAreFragment;
import org.elmelix.connect.widget.NavigationDrawerItem;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;

public class MainActivity extends RoboSherlockFragmentActivity {

	//NAVIGATION DRAWER IDS
	public final static int NAV_ID_WHO_WE_ARE = R.id.who_we_are;
	/**
	 * Each constant is the view id of a drawer item, so navigationDrawerItemClick can switch on
	 * the clicked view's id. Items with no case of their own there fall to the default branch,
	 * which swaps the fragment.
	 */
	public final static int NAV_ID_LOCATIONS = R.id.locations;
	public final static int NAV_ID_DISASTER_NEWSROOM = R.id.disaster_newsroom;
	public final static int NAV_ID_DONATE_FUNDS = R.id.donate_funds;
	public final static int NAV_ID_GIVE_BLOOD = R.id.give_blood;
	public final static int NAV_ID_IM_SAFE = R.id.im_ok;
	public final static int NAV_ID_VOLUNTEER = R.id.team_red_cross_volunteer;
	public final static int NAV_ID_TORNADO = R.id.tornado;
	public final static int NAV_ID_FIRST_AID = R.id.first_aid;
	public final static int NAV_ID_HURRICANE = R.id.hurricane;
	public final static int NAV_ID_EARTHQUAKE = R.id.earthquake;
	public final static int NAV_ID_WILDFIRE = R.id.wildfire;
    public final static int NAV_ID_FLOOD = R.id.flood;
	public final static int NAV_ID_PRIVACY_POLICY = R.id.privacy_policy;
	public final static int NAV_ID_SEND_FEEDBACK = R.id.send_feedback;

	/**
	 * RoboGuice fills these views in after setContentView runs in onCreate, so none of them can be
	 * used before the layout is set.
	 */
	@InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@InjectView(R.id.drawer_left) ScrollView mDrawerLeft;
	@InjectView(R.id.action_bar_image) ImageView actionBarImage;
	@InjectView(R.id.action_bar_title) TextView actionBarTitle;

    /**
     * Used as the title of the feedback email chooser.
     */
    @InjectResource(R.string.send_feedback) String sendFeedback;
	
	private SherlockActionBarDrawerToggle mActionBarDrawerToggle;

    private static final int SPLASH_DIALOG = 343;

	/**
	 * Starts as the locations item, set in initDrawerLayout. The default click branch reads it
	 * without a null check, so initDrawerLayout must run before any drawer click.
	 */
	private NavigationDrawerItem currentNavigationDrawerItem;//used for setting selected state
	private FragmentManager mFragmentManager;
	private ActionBar mActionBar;
	private Tracker mTracker;

	/**
	 * The order here matters: the window feature is requested before setContentView, as Android
	 * requires. The drawer is built before setContentFragment, and the tracker is assigned last,
	 * before any click can use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        //indeterminate progress indicator in the action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	    super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		mFragmentManager=getSupportFragmentManager();
		
		//init action bar
		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // Hides the action bar progress spinner at startup; navigationDrawerItemClick hides it
        // again on every tap.
        setProgressBarIndeterminateVisibility(false);
		initDrawerLayout();
        //check for location services
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked, so the prompt shows even when network location is on.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }

	      //set the content fragment (Locations is default)
            setContentFragment(R.id.locations);
		
		//GOOGLE ANALYTICS
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	}

    /**
     * Builds a dialog that back or an outside touch cannot dismiss. The positive button opens the
     * system location settings and the negative button just closes the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( R.string.no_location_services )
                .setCancelable( false )
                .setPositiveButton( R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick( final DialogInterface dialog, final int id ) {
                        startActivity( new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
                    }
                } )
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick( final DialogInterface dialog, final int id ) {
                        dialog.cancel();
                    }
                } );
        final AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Sets the title again from the selected item each time the activity comes to the foreground.
	 * On first launch this is what shows the locations label.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		if( currentNavigationDrawerItem != null )
            setMyActionBarTitle( currentNavigationDrawerItem.getText() );
	}
	
	@Override
	  protected void onPostCreate( Bundle savedInstanceState ) {
	    super.onPostCreate( savedInstanceState );
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    mActionBarDrawerToggle.syncState();
	  }
	
	private void setMyActionBarTitle( String title ){
		actionBarTitle.setText( title );
	}

    /**
     * Besides building the toggle, this marks the locations item as selected, matching the
     * fragment onCreate shows by default.
     */
    private void initDrawerLayout() {
    	
        mDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START );

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mActionBarDrawerToggle = new SherlockActionBarDrawerToggle(
                this,                  /* host Activity */ 
                mDrawerLayout,         /* DrawerLayout object */ 
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */ 
                R.string.drawer_open,  /* "open drawer" description */ 
                R.string.drawer_close  /* "close drawer" description */ 
                ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed( View view ) {
            	actionBarTitle.setVisibility( View.VISIBLE );
            	actionBarImage.setVisibility( View.GONE );
            	supportInvalidateOptionsMenu();
            	
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened( View drawerView ) {
            	actionBarTitle.setVisibility( View.GONE );
            	actionBarImage.setVisibility( View.VISIBLE );
            	supportInvalidateOptionsMenu();
            }
            
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            	super.onDrawerSlide(drawerView, slideOffset);

            	// Any offset above zero, even a partly opened drawer, already shows the image in
            	// place of the title. The title returns only when the offset is back to exactly 0.
            	if( slideOffset > 0 ) {
            		actionBarTitle.setVisibility( View.GONE );
                	actionBarImage.setVisibility( View.VISIBLE );
            	} 
				else {
					actionBarTitle.setVisibility( View.VISIBLE );
            		actionBarImage.setVisibility( View.GONE );
				}
            	
            	// A NullPointerException thrown here is caught and ignored, so the slide callback
            	// still returns normally.
            	try {
                	supportInvalidateOptionsMenu();
            	} catch( NullPointerException e ) {
            	}
            }
        };
        mDrawerLayout.setDrawerListener( mActionBarDrawerToggle );
        // Looks the item up inside the drawer layout. This cast assumes the view with that id is a
        // NavigationDrawerItem.
        currentNavigationDrawerItem = (NavigationDrawerItem)mDrawerLayout.findViewById( NAV_ID_LOCATIONS );
        currentNavigationDrawerItem.setSelected(true);
    }

    /**
     * isDrawerVisible is true while the drawer is only partly open. Because onDrawerSlide
     * invalidates the menu at every step, the action items are cleared as soon as the drawer
     * starts to slide out.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	final boolean superResult = super.onPrepareOptionsMenu( menu );
    	
        // If the nav drawer is open, hide action items related to the content view
        final boolean drawerOpen = mDrawerLayout.isDrawerVisible( mDrawerLeft );
        if( drawerOpen )
        	menu.clear();
        
        return superResult;
    }

    /**
     * Receives the tapped drawer view and branches on its id. Cases that open other activities
     * leave the selected item, the content and the drawer state alone; only the default branch
     * closes the drawer.
     */
    public void navigationDrawerItemClick( final View v ){
    	
    	setSupportProgressBarIndeterminateVisibility( false );

    	switch( v.getId() ) {
    	
    	case NAV_ID_IM_SAFE:
    		mTracker.sendView( "I Am OK!" );
    		showImOkDialog(this);
    		break;
    	
    	case NAV_ID_SEND_FEEDBACK:
    		mTracker.sendView( "Send Feedback" );
        	// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
        	// addresses.
        	final Intent emailIntent = new Intent( Intent.ACTION_SENDTO, Uri.fromParts( "mailto", "feedback@mail.example", null ) );
 
        	String appVersionName = "x.x";
        	int appVersionCode = 0;
        	// If the package lookup fails, the placeholders stay, so the body reads "Android
        	// Version x.x b0". With version name 2.1 and code 7 it reads "Android Version 2.1 b7".
        	try {
        		appVersionName = getApplication().getPackageManager().getPackageInfo(
        			getApplication().getPackageName(), 0 ).versionName;
        		appVersionCode = getApplication().getPackageManager().getPackageInfo(
        				getApplication().getPackageName(), 0 ).versionCode;
        	} catch (PackageManager.NameNotFoundException e) {
        	}
        	 
        	emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, "Red Cross Shelter Feedback");
        	// The three leading newlines leave room for the user's message above the version line.
        	emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, "\n\n\nAndroid Version " +
        			appVersionName + " b" + appVersionCode + "\n");
			 
        	startActivity( Intent.createChooser( emailIntent, sendFeedback ) );
	        break;
    	
    	case NAV_ID_VOLUNTEER:
			mTracker.sendView( "Team Red Cross: Volunteer" );
        	// Each of these external-app cases logs a screen view and then opens a store listing
        	// URL with ACTION_VIEW; only the listing differs.
        	final Intent volunteerIntent = new Intent( Intent.ACTION_VIEW );
        	volunteerIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.trc&hl=en" ) );
        	startActivity( volunteerIntent );
	        break;

    	case NAV_ID_TORNADO:
			mTracker.sendView( "Tornado" );
        	final Intent tornadoIntent = new Intent( Intent.ACTION_VIEW );
        	tornadoIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.tfa&hl=en" ) );
        	startActivity( tornadoIntent );
	        break;
    	
    	case NAV_ID_FIRST_AID:
			mTracker.sendView( "First Aid" );
        	final Intent firstAidIntent = new Intent( Intent.ACTION_VIEW );
        	firstAidIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.fa&hl=en" ) );
        	startActivity( firstAidIntent );
	        break;
	        
    	case NAV_ID_HURRICANE:
			mTracker.sendView( "Hurricane" );
        	final Intent hurricaneIntent = new Intent( Intent.ACTION_VIEW );
        	hurricaneIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.hfa&hl=en" ) );
        	startActivity( hurricaneIntent );
	        break;
	        
    	case NAV_ID_EARTHQUAKE:
			mTracker.sendView( "Earthquake" );
        	final Intent earthquakeIntent = new Intent( Intent.ACTION_VIEW );
        	earthquakeIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.efa&hl=en" ) );
        	startActivity( earthquakeIntent );
	        break;
	        
    	case NAV_ID_WILDFIRE:
			mTracker.sendView( "Wildfire" );
        	final Intent wildfireIntent = new Intent( Intent.ACTION_VIEW );
        	wildfireIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.wfa&hl=en" ) );
        	startActivity( wildfireIntent );
	        break;

    	case NAV_ID_FLOOD:
            mTracker.sendView( "Flood" );
            final Intent floodIntent = new Intent( Intent.ACTION_VIEW );
            floodIntent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.cube.arc.ffa" ) );
            startActivity( floodIntent );
            break;
    	// Reached by every id without a case of its own, including the fragment items. The cast to
    	// NavigationDrawerItem means only such views may use this handler.
    	default:
    		//this is where we get clicks for all the fragment items
    		
    		if( currentNavigationDrawerItem != v ) {
	    		//remove the indicator from the currently selected
		    	currentNavigationDrawerItem.setIndicateSelected(false);
		    	
		    	// Tapping the item that is already selected skips this block, so the fragment is
		    	// not rebuilt and the drawer just closes.
		    	currentNavigationDrawerItem = (NavigationDrawerItem)v;
		    	currentNavigationDrawerItem.setIndicateSelected(true);
		
		    	// The content swap, the analytics view and the title all use the same item; its
		    	// text serves as both the screen name and the title.
		    	setContentFragment( v.getId() );
		        mTracker.sendView( ((NavigationDrawerItem)v).getText() );
		        
		        setMyActionBarTitle( ((NavigationDrawerItem)v).getText() );
    		}
    		mDrawerLayout.closeDrawers();
    		break;
    	}
    }
    
    /**
     * Static and taking a Context so any screen can start the plain-text share chooser. It only
     * needs the context to start activities and read the chooser title string.
     */
    public static void showImOkDialog(final Context context){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm Safe via the Red Cross Shelter App.");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.tell_everyone_you_are_ok)));

    }

    /**
     * Maps a drawer id to a fragment made through the RoboGuice injector so its injected members
     * are filled. Both web items reuse WebViewFragment and differ only in the URL passed in the
     * arguments bundle. An unknown id returns early and leaves the current content in place.
     */
    private void setContentFragment( final int fragId ){
    	final RoboInjector injector = RoboGuice.getInjector( this );
    	Fragment fragment = null;
    	final Bundle args = new Bundle();

    	switch( fragId ){
    	case R.id.locations: fragment = injector.getInstance( LocationsFragment.class ); break;
    	case R.id.disaster_newsroom: fragment = injector.getInstance( DisasterNewsroomFragment.class ); break;
    	case R.id.donate_funds: 
    		fragment = injector.getInstance( WebViewFragment.class );
    		args.putString( WebViewFragment.EXTRA_URL,
    				"http://www.charity.example/m/charitable-donations;jsessionid=90AB39845063DED010402ABACCADB124?data-ga-category=Mobile&gaOrigin=&data-ga-action=HomePage%7CDonate_Funds#arcmobile" );
    		break;
    	case R.id.give_blood: 
    		fragment = injector.getInstance( WebViewFragment.class );
    		args.putString( WebViewFragment.EXTRA_URL,
    				"http://m.blood.example/?utm_source=RCO%2BMobile&utm_medium=RCO%2BMobile&utm_term=RCO%2BMobile&utm_content=RCO%2BMobile&utm_campaign=RCO%2BMobile" );
    		break;
	    case R.id.who_we_are: fragment = injector.getInstance( WhoWeAreFragment.class ); break;
	    case R.id.privacy_policy: fragment = injector.getInstance( PrivacyPolicyFragment.class ); break;
	    // This early return means fragment is never null past the switch for the ids handled here.
	    default: return;
    	}
    	
    	//set arguments then add fragment to manager
    	if( fragment != null )
    		fragment.setArguments( args );
    	
		final FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
		// Nothing goes on the back stack, so back never steps through earlier drawer choices.
		// onBackPressed closes the drawer first and then leaves the activity.
		ft.disallowAddToBackStack();
	    // Replaces whatever fragment occupies the content container, so only one content fragment
	    // is attached at a time.
	    ft.replace( R.id.content, fragment );
	    ft.commit();
    }


    /**
     * A back press while the drawer is open only closes the drawer; the next one goes to the
     * default handling.
     */
    @Override
    public void onBackPressed(){
        //if drawer open, close that first
        if( mDrawerLayout.isDrawerOpen( mDrawerLeft ) )
            mDrawerLayout.closeDrawer( mDrawerLeft );
        else
            super.onBackPressed();
    }
    
    @Override
	  public boolean onOptionsItemSelected( final MenuItem item ) {
    	// The toggle handles taps on the home icon by opening or closing the drawer; other items
    	// go to the superclass.
    	final boolean handled = mActionBarDrawerToggle.onOptionsItemSelected( item );
	    return handled ? true : super.onOptionsItemSelected( item );
	  }

    @Override
    public void onConfigurationChanged( final Configuration newConfig ) {
      super.onConfigurationChanged(newConfig);
      // Passes the new configuration to the toggle so its drawer indicator can update along with
      // the activity.
      mActionBarDrawerToggle.onConfigurationChanged( newConfig );
    }
    
    /**
     * Sending off data to GA start
     */
    @Override
    public void onStart() {
      super.onStart();
      // EasyTracker pairs activityStart here with activityStop in onStop to mark when this screen
      // is visible.
      EasyTracker.getInstance().activityStart(this);
    }

    /**
     * Sending off data to GA stop
     */
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
}
