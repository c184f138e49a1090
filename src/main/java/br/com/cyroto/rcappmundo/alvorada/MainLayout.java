/*
 * Hosts the main screen: a content frame, a bottom menu fragment and a navigation drawer whose
 * items are built from the radio details and app resources. A drawer click goes through selectItem
 * to that item's onClick. The onClick either forwards to the MenuHandler item for the same action
 * or replaces the content frame directly. While in front, the activity also listens for location
 * fixes and opens a session with each one. It reports an exit click when destroyed. MenuFragment
 * must have set up MenuHandler before any drawer item that forwards to it is clicked.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.content.Context;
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

public class MainLayout extends FragmentActivity implements DrawerActionInterface{

	private static final String LOG_TAG = "RCAppMundoMainLayout";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private DrawerAdapter adapter;
	/**
	 * Kept so the anonymous classes below can pass the activity as a FragmentActivity.
	 */
	private FragmentActivity self = this;
	private Radio radio;

	private LocationManager locationManager;
	private String provider;
	private LocationListener listener;
	/**
	 * Last fix as text: latitude and longitude joined by a comma with no space, for example
	 * -23.5,-46.6.
	 */
	private String geoLocation;
	
	@Override
	protected void onDestroy() {
		// A "sair" click is reported on each destroy, before the parent cleanup.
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
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // display view for selected nav drawer item
                selectItem(position);
            }
        });
		// The list order fixes the positions that selectItem later receives, because
		// onNavigationDrawerItemSelected looks items up by position.
		adapter =new DrawerAdapter(self, createDrawerList());
		mDrawerListView.setAdapter(adapter);
		mDrawerListView.setItemChecked(0, false);

		// Only on first creation. After re-creation the fragment manager restores both fragments,
		// and adding them again would stack copies. The content fragment gets the tag "content",
		// the same tag the MenuHandler items use when they replace it.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction()
			.add(R.id.frame_container, new RadioFragment(), "content")
			.add(R.id.menu_container, new MenuFragment())
			.commit();
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly false, the chosen provider may be switched off. A null result means no
		// provider exists, and then no updates are ever requested.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = null;
		
		if(provider != null) {
			// The last known fix only picks the log message below. It does not open a session.
			location = locationManager.getLastKnownLocation(provider);
		}
		
		listener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(Location location) {
				if(location != null) {
					final float lat = (float) location.getLatitude();
					final float lng = (float) location.getLongitude();
					Log.i(LOG_TAG, lat + ", " + lng);
					geoLocation = lat + "," + lng;
					// Each fix starts its own thread. That thread opens a session with the radio
					// id read from resources and parsed as an int, and with the coordinates
					// narrowed to float.
					new Thread() {
						@Override
						public void run() {
							Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
						}
					}.start();
				}
			}
		};
		if(location != null) {
			Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
		}
		else{
			Log.i(LOG_TAG, "Location not available");
		}
	}
	
	@Override
	protected void onResume() {
		// Updates come at most every 400 ms and only after 1 m of movement. Each fix that passes
		// triggers openSession. A device with no provider gets none.
		if(provider != null) {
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
	 * Builds the drawer entries in display order. Optional entries appear only when their resource
	 * flag or URL is set, so an entry's position depends on the ones before it. For example, with
	 * no chat and no schedule, VISITE O SITE is at position 1.
	 */
	private ArrayList<DrawerItem> createDrawerList() {
		ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO") {
			@Override
			public void onClick() {
				Log.i(LOG_TAG, "Replacing frag with RadioFragment");
				// Delegates to the bottom-menu item, so the highlight and the content swap match a
				// tap on the menu itself. Passing a null View is harmless because these
				// onItemClick bodies never read v.
				MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
			}
		});
		
		if(getResources().getBoolean(R.bool.hasChat)) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "INTERAJA COM A RÁDIO") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);
				}
			});
		}
		
		String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
		// Schedule appears only for a non-null, non-empty link, the same rule MenuHandler uses to
		// hide its schedule frame.
		if(programacaoUrl != null && programacaoUrl.compareTo("") != 0){
			drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
				}
			});
		}
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon, "VISITE O SITE") {
			@Override
			public void onClick() {
				// No bottom-menu item matches this screen, so all highlights are cleared before
				// the content frame is replaced.
				MenuHandler.getInstance().clearHighlighted();
				Downloader.didAClick("Site", true);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new SiteFragment()).commit();
			}
		});

		drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR") {
			@Override
			public void onClick() {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ((RCAppApplication) getApplicationContext()).getRadioDetails().getTextoCompartilhamento());
                // The chooser asks the user to pick a target app each time.
                startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
		});
		
		
		String fbUrl = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		// Facebook and Twitter entries appear only for a non-null, non-empty URL. The Facebook URL
		// is the same one FacebookFragment then loads.
		if(fbUrl != null && fbUrl.compareTo("") != 0) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Facebook", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.frame_container, new FacebookFragment()).commit();
				}
			});
		}
		String twitterUrl = RCAppApplication.getInstance().getRadioDetails().getTwitter();
		if(twitterUrl != null && twitterUrl.compareTo("") != 0) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Twitter", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.frame_container, new TwitterFragment()).commit();
				}
			});
		}

		drawerItens.add(new DrawerItem(R.drawable.drawer_about_icon, "CRÉDITOS") {
			@Override
			public void onClick() {
				MenuHandler.getInstance().clearHighlighted();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new AboutFragment()).commit();
			}
		});
	
		return drawerItens;
	}

	/* Handles a click on an item of the navigation drawer */
	public void selectItem(int position) {
		// The row is marked and the drawer is closed before the action runs, so the drawer slides
		// shut while the new content is placed.
		if(mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}

		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerListView);
		}
		onNavigationDrawerItemSelected(position);
	}

	public boolean isDrawerOpen() {
		return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerListView));
	}

	/**
	 * Toggles the menu if it is open or not.
	 */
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
		// Back first closes an open drawer. Only when the drawer is closed does the usual back
		// handling run.
		if(isDrawerOpen()) {
			toggleDrawer();
			return;
		}
		super.onBackPressed();

	}

	public void onNavigationDrawerItemSelected(int position) {
		// The position is the index into the list built by createDrawerList.
		adapter.getItem(position).onClick();
	}

	/**
	 * Bottom-menu fragment. Each time its view is made, it tints the background and creates a
	 * fresh MenuHandler for the host activity, replacing any earlier instance.
	 */
	public static class MenuFragment extends Fragment {
		public static MenuFragment newInstance() {
			return new MenuFragment();
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.menuview, container, false);
			
			if(rootView != null) {
				Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));
				// init must come before createMenu, and both must come before any drawer entry
				// calls getInstance.
				MenuHandler.init(getActivity(), rootView).createMenu();
			}
			return rootView;
		}

	}

}
