/*
 * Hosts the main screen: a drawer list plus two containers, one for the content fragment and one
 * for the bottom menu. Drawer entries are built from the radio's details and either trigger
 * MenuHandler's items or replace the content fragment directly. Location updates are requested in
 * onResume and dropped in onPause, and each fix opens a session through Downloader on a new
 * thread. It implements toggleDrawer for the menu's drawer button, and Back closes an open drawer
 * before leaving.
 */
package br.com.cyroto.radioclube;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.DrawerAdapter;
import br.com.cyroto.rcappmundo.base.models.DrawerItem;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.util.ArrayList;

public class MainLayout extends FragmentActivity implements DrawerActionInterface {
	
	private ListView mDrawerListView;
	private DrawerLayout mDrawerLayout;

	/**
	 * Adapter to handle drawer menu items
	 */
	private DrawerAdapter adapter;
	
	private Radio radio;
	
	static final private String LOG_TAG = "RCAppMundoMainLayout";
	
	/**
	 * Stands for the activity inside anonymous classes, where this would refer to the inner
	 * object.
	 */
	private FragmentActivity self= this;
	
	/* GEOLOCATION STUFF */
	private LocationManager locationManager;
	/**
	 * Null when getBestProvider finds none, and onResume then requests no updates.
	 */
	private String provider;
	/**
	 * Holds the last fix as "lat,lng" with float values, for example "-23.55052,-46.63331".
	 */
	private String geoLocation;
	private LocationListener listener;
	
	@Override
	protected void onDestroy() {
		// Sends a "sair" click each time the activity is destroyed, which also happens on
		// configuration changes such as rotation.
		Downloader.didAClick("sair", true);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.main_layout);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		
		// Built once per onCreate. Which entries exist depends on hasChat and the radio's links at
		// this moment, and drawer positions follow that order.
		adapter= new DrawerAdapter(self, createDrawerList());
		mDrawerListView.setAdapter(adapter);
		// Leaves row 0 unchecked at start, so no entry appears selected.
		mDrawerListView.setItemChecked(0, false);
		

		// Only on first start. After recreation the fragment manager restores both fragments, and
		// adding them again would duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frame_container, new RadioFragment(), "content")
					.add(R.id.menu_container, new MenuFragment())
					.commit();
		}
	    
	    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	    
	 // Define the criteria how to select the location provider -> use
	 	// default
	 	Criteria criteria = new Criteria();
	 	// Empty criteria match any provider, and false allows disabled ones, so a provider can be
	 	// returned even when it is switched off; null means none matched.
	 	provider = locationManager.getBestProvider(criteria, false);
	 	Location location = null;
	 	if (provider != null) {
	 		// The last known fix is only logged below; sessions are opened from listener updates.
	 		location = locationManager.getLastKnownLocation(provider);
	 	}

	 	listener = new LocationListener() {
	 		@Override
	 		public void onLocationChanged(Location location) {
	 			if (location != null) {
	 				// Coordinates are narrowed to float, keeping about seven significant digits:
	 				// -23.5505199 becomes about -23.55052.
	 				final float lat = (float) location.getLatitude();
	 				final float lng = (float) location.getLongitude();
	 				Log.i(LOG_TAG,lat + ", " + lng);
	 				geoLocation = lat + "," + lng;
	 				
	 				new Thread() {
	 					public void run() {
	 						// idRadio is a string resource parsed as int, so a non-numeric value
	 						// throws here. Each fix starts its own thread and session call, and
	 						// with the 400 ms and 1 m limits a moving device can start two or
	 						// three per second.
	 						Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
	 					}
	 				}.start();
	 			}
	 		}

	 		@Override
	 		public void onStatusChanged(String provider, int status, Bundle extras) {
	 		}

	 		@Override
	 		public void onProviderEnabled(String provider) {
	 		}

	 		@Override
	 		public void onProviderDisabled(String provider) {
	 		}
	 	};		
	 	if (location != null) {
	 		Log.i(LOG_TAG, "Provider " + provider+ " has been selected.");
	 	} else {
	 		Log.i(LOG_TAG, "Location not available");
	 	}
	}

	@Override
	protected void onResume() {
		// Updates at most every 400 ms and only after a change of at least 1 m. provider is the
		// one chosen in onCreate, null when the device has none.
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, 400, 1, listener);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// No updates while the screen is not in front; onResume asks for them again.
		locationManager.removeUpdates(listener);
		super.onPause();
	}
	
	/**
	 * Positions in this list are the drawer positions passed to selectItem, and optional entries
	 * shift later ones. For example, with hasChat false and no schedule link, the site entry sits
	 * at position 1 instead of 3.
	 */
	private ArrayList<DrawerItem> createDrawerList(){
		ArrayList<DrawerItem> drawerItens= new ArrayList<DrawerItem>();
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO"){
			@Override
			public void onClick(){
				Log.i(LOG_TAG, "Replacing frag with RadioFragment");
				// Goes through MenuHandler so the bottom menu highlight and the content stay in
				// step. It needs MenuFragment to have run createMenu, since getMenuItem returns
				// null before that. The null stands where a click would pass the button.
				MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
			}		
		});	
		if (getResources().getBoolean(R.bool.hasChat)) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "INTERAJA COM A RÁDIO"){

				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);                                   										
				}
			});	
		}
		String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
		// A null or empty link leaves the entry out, the same test MenuHandler uses to hide its
		// schedule frame.
		if( programacaoUrl != null && programacaoUrl.compareTo("") != 0){
			drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO"){
	
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
				}
			});	
		}
		drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon, "VISITE O SITE"){
			@Override
			public void onClick(){
				// The site, fanpage, Twitter and credits screens have no bottom menu item, so
				// every highlight is cleared. These replaces set no "content" tag, unlike
				// MenuHandler's.
				MenuHandler.getInstance().clearHighlighted();
				Downloader.didAClick("Site", true);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
				    .replace(R.id.frame_container, new SiteFragment())
				    .commit();									
			}							
		});	
		drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR"){

			@Override
			public void onClick() {
				Intent sharingIntent= new Intent(android.content.Intent.ACTION_SEND);
				// The share chooser is cleared from the task when the task is reset from the
				// launcher.
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						((RCAppApplication)getApplicationContext())
						.getRadioDetails()
						.getTextoCompartilhamento());
				startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
		});	
		String fbUrl = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		if( fbUrl != null && fbUrl.compareTo("") != 0){
			drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE"){
				
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Facebook", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, new FacebookFragment())
							.commit();
				}
			});	
		}
		String twitterUrl = RCAppApplication.getInstance().getRadioDetails().getTwitter();
		if( twitterUrl != null && twitterUrl.compareTo("") != 0){	
			drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER"){
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Twitter", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, new TwitterFragment())
							.commit();
				}
			});	
		}
		drawerItens.add(new DrawerItem(R.drawable.drawer_about_icon, "CRÉDITOS"){
			@Override
			public void onClick(){
				MenuHandler.getInstance().clearHighlighted();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, new AboutFragment())
						.commit();
			}
		});	
				
		return drawerItens;
	}

	/**
	 * Checks the row, closes the drawer, then runs the entry's onClick. position is an index into
	 * the list built by createDrawerList.
	 */
	public void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerListView);
		}

		onNavigationDrawerItemSelected(position);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerListView);
	}

	@Override
	public void toggleDrawer() {
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mDrawerListView)) {
				mDrawerLayout.closeDrawer(mDrawerListView);
			} else {
				mDrawerLayout.openDrawer(mDrawerListView);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer absorbs Back; only when it is closed does the activity handle it.
		if (isDrawerOpen()) {
			toggleDrawer();
		} else {
			super.onBackPressed();
		}
	}
	
	public void onNavigationDrawerItemSelected(int position) {
		adapter.getItem(position).onClick();
	}
	
	/**
	 * Static with a public no-argument constructor so the fragment manager can recreate it after a
	 * configuration change.
	 */
	public static class MenuFragment extends Fragment {

		public static MenuFragment newInstance() {
			return new MenuFragment();
		}

		public MenuFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.menuview, container, false);
			if (rootView != null) {
                Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));
                // init replaces MenuHandler's shared instance each time this view is created, so
                // the drawer's radio, chat and schedule entries act on the newest menu view.
                MenuHandler.init(getActivity(), rootView)
						   .createMenu();
			}
			return rootView;
		}
	}
}
