/*
 * Hosts the main screen: a DrawerLayout with a side list, a content frame that starts with
 * RadioFragment, and a MenuFragment whose buttons MenuHandler builds. The drawer entries are built
 * once in onCreate from the radio details and resources. The radio, chat and schedule entries
 * delegate to the matching MenuHandler item, so the drawer and the bottom menu share one highlight
 * state. The other entries replace the content or start a share chooser directly. Location updates
 * are requested only between onResume and onPause, and each fix starts a thread that opens a
 * session with the radio id and the coordinates.
 */
package br.com.cyroto.cbntocantins;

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

public class MainLayout extends FragmentActivity implements
		DrawerActionInterface {

	private static final String LOG_TAG = "RCAppMundoMainLayout";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private DrawerAdapter adapter;
	/**
	 * A reference to the activity for use inside the anonymous classes below, where this would
	 * mean the listener or the drawer item.
	 */
	private FragmentActivity self = this;
	private Radio radio;

	// Estas variaveis servem para detectar a localização do usuário
	private LocationManager locationManager;
	private String provider;
	private String geoLocation;
	private LocationListener listener;

	@Override
	protected void onDestroy() {
		// The exit click is reported before the activity is torn down by super.onDestroy.
		Downloader.didAClick("sair", true);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);

		// The shadow is drawn on the start edge, where the drawer list slides in.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}
		});

		// The order of entries in this list sets the positions that selectItem and
		// onNavigationDrawerItemSelected use as indexes.
		adapter = new DrawerAdapter(self, createDrawerList());

		mDrawerListView.setAdapter(adapter);
		// No row is shown as checked at start. Rows become checked only through selectItem.
		mDrawerListView.setItemChecked(0, false);

		// Only on first creation. After a restore, the fragment manager brings back the saved
		// fragments. The content fragment carries the tag "content", the same tag MenuHandler uses
		// when it replaces it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_container, new RadioFragment(), "content")
					.add(R.id.menu_container, new MenuFragment()).commit();
		}

		// get the users location.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// An empty Criteria with enabledOnly false can choose a provider that is currently
		// disabled. A null result means no provider, and then no updates are ever requested.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = null;
		if (provider != null) {
			// This last known fix only decides which log line is written below. It does not open a
			// session.
			location = locationManager.getLastKnownLocation(provider);
		}

		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Coordinates are narrowed to float, which keeps about seven significant
					// digits. For example, -10.1843457 keeps roughly -10.18435.
					final float lat = (float) location.getLatitude();
					final float lng = (float) location.getLongitude();
					Log.i(LOG_TAG, lat + ", " + lng);
					// Stored as "lat,lng" with no space, unlike the log line above, which has one.
					geoLocation = lat + "," + lng;
					Thread thread = new Thread() {
						public void run() {
							// If the idRadio string resource is not a plain integer,
							// Integer.parseInt throws on this worker thread.
							Downloader.openSession(self,
									Integer.parseInt(getString(R.string.idRadio)),
									lat, lng);
						}
					};
					thread.start();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};
		
		if (location != null) {
			Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
		} else {
			Log.i(LOG_TAG, "Location not available");
		}
	}



	@Override
	protected void onResume() {
		// Minimum interval is 400 ms and minimum distance is 1 m. The listener is registered again
		// on every resume, when the device has a provider.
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
	 * Entries are built in a fixed order. The chat, schedule, Facebook and Twitter entries appear
	 * only when their condition holds, so later positions shift. For example, with hasChat false
	 * the schedule entry sits at position 1 instead of 2.
	 */
	private ArrayList<DrawerItem> createDrawerList() {
		ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();
		drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon,
				"ESTAÇÃO") {
			@Override
			public void onClick() {
				Log.i(LOG_TAG, "Replacing frag with RadioFragment");

				// Passes a null view, which the MenuHandler items ignore. This needs
				// MenuHandler.init to have run in MenuFragment.onCreateView, because getInstance
				// returns null before that.
				MenuHandler.getInstance()
						.getMenuItem(R.drawable.menu_radio_btn)
						.onItemClick(null);
			}
		});

		// MenuHandler hides the chat frame using the same hasChat flag, so the drawer and the
		// bottom menu offer chat together or not at all.
		if (this.getResources().getBoolean(R.bool.hasChat)) {
			// Add Chat
			drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon,
					"INTERAJA COM A RÁDIO") {
				@Override
				public void onClick() {
					MenuHandler.getInstance()
							.getMenuItem(R.drawable.menu_chat_btn)
							.onItemClick(null);

				}
			});
		}

		// Add Schedule, if necessary
		String programacaoUrl = RCAppApplication.getInstance()
				.getRadioDetails().getLinkAccess();
		// This is the same null-or-empty test that MenuHandler uses to hide the schedule frame.
		if ((programacaoUrl != null) && (programacaoUrl.compareTo("") != 0)) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon,
					"PROGRAMAÇÃO") {
				@Override
				public void onClick() {
					MenuHandler.getInstance()
							.getMenuItem(R.drawable.menu_schedule_btn)
							.onItemClick(null);

				}
			});
		}

		drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon,
				"VISITE O SITE") {
			@Override
			public void onClick() {
				// The bottom menu has no site button, so every highlight is cleared. The
				// replacement is added without the "content" tag that the menu screens use.
				MenuHandler.getInstance().clearHighlighted();
				Downloader.didAClick("Site", true);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, new SiteFragment())
						.commit();
			}
		});

		drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon,
				"COMPARTILHAR") {
			@Override
			public void onClick() {

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				// The chosen share target is removed from this task when the task is reset from
				// the launcher.
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT,
						((RCAppApplication) getApplicationContext())
								.getRadioDetails()
								.getTextoCompartilhamento());
				startActivity(Intent.createChooser(sharingIntent,
						"Compartilhe usando"));
			}
		});

		// Add Facebook button, if FB page exists.
		String fbUrl = RCAppApplication.getInstance().getRadioDetails()
				.getFacebook();
		// Shown only for a non-null, non-empty Facebook value, which is the value FacebookFragment
		// loads.
		if ((fbUrl != null) && (fbUrl.compareTo("") != 0)) {
			// Add FB button
			drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Facebook", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.frame_container,
									new FacebookFragment()).commit();
				}
			});
		}

		// Add Twitter button, if Twitter exists.
		String twitterUrl = RCAppApplication.getInstance().getRadioDetails()
				.getTwitter();
		// Shown only for a non-null, non-empty Twitter value.
		if ((twitterUrl != null) && (twitterUrl.compareTo("") != 0)) {
			// Add Twitter button
			drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER") {
				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Twitter", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.frame_container,
									new TwitterFragment()).commit();
				}
			});
		}

		drawerItens.add(new DrawerItem(R.drawable.drawer_about_icon,
				"CRÉDITOS") {
			@Override
			public void onClick() {
				// Unlike the site, Facebook and Twitter entries, this entry reports no click
				// through Downloader.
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
	 * Marks the row, starts closing the drawer, then runs the entry's action at once, without
	 * waiting for the close animation.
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
		// False when the layout was never found, so onBackPressed falls through to the default
		// behaviour.
		return (mDrawerLayout != null && (mDrawerLayout
				.isDrawerOpen(mDrawerListView)));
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
		// Back first closes an open drawer, and only a second press leaves the screen.
		if (isDrawerOpen()) {
			toggleDrawer();
		} else {
			super.onBackPressed();
		}
	}

	public void onNavigationDrawerItemSelected(int position) {
		// The position indexes straight into the list built by createDrawerList, in that order.
		adapter.getItem(position).onClick();
	}

	/**
	 * Inflates the bottom menu, tints its background, and calls MenuHandler.init with this view,
	 * replacing any earlier menu handler each time the view is created again.
	 */
	public static class MenuFragment extends Fragment {

		/**
		 * Factory method for this fragment class.
		 */
		public static MenuFragment newInstance() {
			return new MenuFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.menuview, container,
					false);
			if (rootView != null) {
				Tools.ViewHelper.changeBackgroundColor(rootView
						.findViewById(R.id.llmenu));
				MenuHandler.init(getActivity(), rootView).createMenu();
			}
			return rootView;
		}

	}

}
