/*
 * Hosts the main screen: a navigation drawer whose entries are built once in createDrawerList, a
 * content frame that starts with RadioFragment, and a bottom MenuFragment that creates the
 * MenuHandler singleton. A drawer click goes through selectItem, then
 * onNavigationDrawerItemSelected, then the entry's onClick. The radio, chat and schedule entries
 * delegate to MenuHandler, so the menu must exist first. It also listens for location fixes
 * between onResume and onPause and opens a session with each fix on a worker thread. Back closes
 * an open drawer before leaving.
 */
package br.com.cyroto.radiod2fm;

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

	private static final String LOG_TAG = "RCAppMundoMainLayout";
	/**
	 * Set to this in the constructor so the anonymous listeners can pass the activity.
	 */
	private FragmentActivity self;
	private Radio radio;
	// Items on the drawer
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	// Drawer item adapter
	private DrawerAdapter adapter;
	// Location stuff
	private LocationManager locationManager;
	/**
	 * Null when getBestProvider finds none; onResume then asks for no updates.
	 */
	private String provider;
	private LocationListener listener;
	// Store the location after loading it
	private String geoLocation;

	public MainLayout() {
		self = this;
	}

	@Override
	protected void onDestroy() {
		// log destruction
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

		// List order fixes the positions that selectItem later receives; a missing optional entry
		// shifts every entry after it.
		ArrayList<DrawerItem> drawerItens = createDrawerList();
		adapter = new DrawerAdapter(self, drawerItens);
		mDrawerListView.setAdapter(adapter);

		mDrawerListView.setItemChecked(0, false);

		// Only on a fresh start; after recreation the fragment manager restores both fragments,
		// and adding them again would stack copies.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_container, new RadioFragment(), "content").add(R.id.menu_container, new MenuFragment()).commit();

		// Geo location stuff
		// Get the location manager
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Define the criteria how to select the location provider - use default
		Criteria criteria = new Criteria();
		// With enabledOnly false a disabled provider can be returned as well; the null check below
		// covers the case where none is found.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = null;
		if (provider != null) {
			// This cached fix only feeds the log message below; sessions are opened from the
			// listener callbacks.
			location = locationManager.getLastKnownLocation(provider);
		}
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Narrowed to float, so a latitude of -23.5505199 becomes about -23.55052 in
					// the log, in geoLocation and in the session call, and each new fix overwrites
					// geoLocation.
					final float lat = (float) location.getLatitude();
					final float lng = (float) location.getLongitude();
					Log.i(LOG_TAG, lat + ", " + lng);

					// store the geolocation
					geoLocation = lat + "," + lng;

					// open a session since we got a location
					Thread t = new Thread() {
						@Override
						public void run() {
							// A session is opened for every fix the listener gets, not just the
							// first; idRadio must hold a number or parseInt throws on this thread.
							Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
                        }
					};
					t.start();
                }
			}

			// The provider callbacks are required by the interface and do nothing here.
			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		// Initialize the location fields
		if (location != null) {
			Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
		} else {
			Log.i(LOG_TAG, "Location not available");
		}
	}

	/**
	 * Asks for fixes at most every 400 ms and after 1 m of movement; skipped when no provider was
	 * found.
	 */
	@Override
	protected void onResume() {
		// no provider available on this device
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 400, 1, listener);
		super.onResume();
	}

	/**
	 * Runs even when no provider was found and the listener was never registered.
	 */
	@Override
	protected void onPause() {
		// no updates while the screen is not in front; onResume asks for them again
		locationManager.removeUpdates(listener);
		super.onPause();
	}

	/**
	 * Builds the drawer entries in display order. Station, site, share and credits are always
	 * present. Chat depends on the hasChat flag, and schedule, fanpage and Twitter appear only
	 * when their link in the radio details is non-null and non-empty.
	 */
	private ArrayList<DrawerItem> createDrawerList() {
		ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();

		drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO") {
			@Override
			public void onClick() {
				Log.i(LOG_TAG, "Replacing frag with RadioFragment");
				// Reuses the bottom menu's radio item so the highlight and the fragment swap
				// happen in one place; that item ignores the null view.
				MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
			}
		});

		// Only add the chat item if we set a flag for the chat
		if (getResources().getBoolean(R.bool.hasChat))
			drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "INTERAJA COM A RÁDIO") {
				@Override
				public void onClick() {
					// MenuHandler registers a chat item whether or not its frame is shown, so this
					// lookup finds one whenever this entry exists.
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);
				}
			});

		String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
		if (programacaoUrl != null && programacaoUrl.compareTo("") != 0)
			drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
				}
			});

		drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon, "VISITE O SITE") {
			@Override
			public void onClick() {
				// The site page has no bottom-menu button, so every highlight is cleared.
				MenuHandler.getInstance().clearHighlighted();

				// log the access
				Downloader.didAClick("Site", true);

				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new SiteFragment()).commit();
			}
		});

		drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR") {
			@Override
			public void onClick() {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the share target from staying in this
				// task when the app is relaunched from home.
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						((RCAppApplication) getApplicationContext()).getRadioDetails().getTextoCompartilhamento());

				startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
		});

        String fbUrl = RCAppApplication.getInstance().getRadioDetails().getFacebook();
        if (fbUrl != null && fbUrl.compareTo("") != 0)
            drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE") {
                @Override
                public void onClick() {
                    MenuHandler.getInstance().clearHighlighted();

                    // log the access
                    Downloader.didAClick("Facebook", true);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, new FacebookFragment()).commit();
                }
            });

        String twitterUrl = RCAppApplication.getInstance().getRadioDetails().getTwitter();
        if (twitterUrl != null && twitterUrl.compareTo("") != 0)
            drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER") {
                @Override
                public void onClick() {
                    MenuHandler.getInstance().clearHighlighted();

                    // log the access
                    Downloader.didAClick("Twitter", true);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, new TwitterFragment()).commit();
                }
            });

		// Unlike site, fanpage and Twitter, no click is logged for credits.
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

	/**
	 * Checks the row and closes the drawer before running the entry; each step is guarded against
	 * views that were never found.
	 */
	public void selectItem(int position) {

		if (mDrawerListView != null)
			mDrawerListView.setItemChecked(position, true);

		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mDrawerListView);

		onNavigationDrawerItemSelected(position);
	}

	public boolean isDrawerOpen() {
		return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerListView));
	}

	@Override
	public void toggleDrawer() {
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mDrawerListView))
				mDrawerLayout.closeDrawer(mDrawerListView);
			else
				mDrawerLayout.openDrawer(mDrawerListView);
		}
	}

	/**
	 * Back first closes an open drawer; a press with the drawer closed gets the default handling.
	 */
	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			toggleDrawer();
		} else {
			super.onBackPressed();
		}
	}

	public void onNavigationDrawerItemSelected(int position) {
		// Positions come from the list built in createDrawerList, so when optional entries are
		// missing, the same position means a different entry.
		adapter.getItem(position).onClick();
	}

	public static class MenuFragment extends Fragment {

		public static MenuFragment newInstance() {
			return new MenuFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.menuview, container, false);
			if (rootView != null) {
				// Change the background to use the radio color
				Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));

				// Each new menu view replaces the MenuHandler singleton, so drawer lookups always
				// reach the items of the latest view.
				MenuHandler.init(getActivity(), rootView).createMenu();
			}
			return rootView;
		}
	}
}
