/*
 * Hosts the main screen: a navigation drawer whose list of DrawerItem entries is built from the
 * radio settings, with a content frame and a bottom menu fragment. A drawer click goes through
 * selectItem and onNavigationDrawerItemSelected to the item's onClick. Some items call into the
 * MenuHandler so the menu highlight follows the change, and the others replace the content frame
 * and clear that highlight. It also chooses a location provider, asks it for updates only between
 * onResume and onPause, and opens a session with the radio id and coordinates for each fix.
 */
package br.com.cyroto.difusoraam;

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
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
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
	 * Kept so the anonymous adapter and thread code can pass the activity, since this there would
	 * mean the inner object.
	 */
	private FragmentActivity self = this;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private DrawerAdapter adapter;
	
	private Radio radio;
	
	@Override 
	protected void onDestroy()
	{
		// Downloader is told about a "sair" click before the activity is torn down.
		Downloader.didAClick("sair", true);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectItem(position);
					}
		});
        
		// Positions in the adapter follow the order of createDrawerList. That order changes with
		// the settings, so a position can only be turned into an action through the adapter.
		adapter = new DrawerAdapter(self, createDrawerList());
		mDrawerListView.setAdapter(adapter);
		// Nothing starts checked; selectItem checks the row that is clicked.
		mDrawerListView.setItemChecked(0, false);
		
		// Done only on a fresh start, because after a restore the fragment manager brings both
		// fragments back. The "content" tag is the same one that MenuHandler uses when it swaps
		// this frame.
		if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, new RadioFragment(), "content")
                    .add(R.id.menu_container, new MenuFragment())
                    .commit();
        }
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With an empty Criteria and enabledOnly set to false, the best provider may be one that
		// is switched off, and it is null when no provider exists. onResume checks for that null.
		provider = locationManager.getBestProvider(criteria, false);
		
		Location location = null;
		if(provider != null) {
			// The last known fix is only used for the log message below; no session is opened from
			// it.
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
					// The coordinates are narrowed to float and held as finals so the new thread
					// can read them. Each location update starts its own openSession thread.
					final float lat = (float) location.getLatitude();
					final float lng = (float) location.getLongitude();
					
					Log.i(LOG_TAG, lat + ", " + lng);
					
					geoLocation = lat + "," + lng;
					
					Thread t = new Thread() {
						public void run() {
							Downloader.openSession(
									self,
									Integer.parseInt(getString(R.string.idRadio)),
									lat,
									lng);
						}
					};
					
					t.start();
				}
			}
		};
		
		if(location != null) {
			 	Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
		} else {
				Log.i(LOG_TAG, "Location not available");
		}
		
	}
	
	private String geoLocation;
	
	private LocationManager locationManager;
	private String provider;
	private LocationListener listener;
	
	@Override
	protected void onResume() {
		if (provider != null) {
			// Updates are asked for at most every 400 ms and for moves of at least 1 meter. When
			// no provider was found, no updates are asked for.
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
	 * Builds the drawer in a fixed order, leaving out entries that are switched off. ESTAÇÃO
	 * always comes first. Chat follows if the hasChat flag is set, and PROGRAMAÇÃO if the link is
	 * not empty. Site and share come next, then FANPAGE and TWITTER when their URLs are not empty,
	 * and CRÉDITOS is last. For example, with no chat, no schedule and no Facebook but a Twitter
	 * URL, the positions are 0 station, 1 site, 2 share, 3 twitter and 4 credits.
	 */
	private ArrayList<DrawerItem> createDrawerList(){
		ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();
		drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO") {

			@Override
			public void onClick() {
				Log.i(LOG_TAG, "Replacing frag with RadioFragment");
				// This goes through the menu item so the bottom menu highlights radio as well.
				// MenuHandler.getInstance() stays null until MenuFragment has created its view,
				// and getMenuItem returns null for a key that was never put in.
				MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
			}
		});
		
		// This reads the same flag MenuHandler uses to hide the chat frame, so the drawer and the
		// menu agree.
		if(getResources().getBoolean(R.bool.hasChat)) {
			drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "INTERAJA COM A RÁDIO") {
	
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);
				}
			});
		}
		
		String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
		// A null or empty link leaves the entry out. MenuHandler uses the same test to hide the
		// schedule frame.
		if(programacaoUrl != null && programacaoUrl.compareTo("") != 0)
			drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO") {
	
				@Override
				public void onClick() {
					MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
				}
			});
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon, "VISITE O SITE") {
			@Override
			public void onClick() {
				// Site, Facebook, Twitter and credits have no bottom menu button, so every
				// highlight is cleared.
				MenuHandler.getInstance().clearHighlighted();
				Downloader.didAClick("Site", true);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(R.id.frame_container, new SiteFragment()).commit();
			}
		});
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR") {
	
			@Override
			public void onClick() {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				// The chosen share target is removed from the task if the task is reset.
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						((RCAppApplication)getApplicationContext()).getRadioDetails().getTextoCompartilhamento()
						);
				startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
		});
		
		String fbUrl = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		if(fbUrl != null && fbUrl.compareTo("") != 0)
			drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE") {

				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Facebook", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.frame_container, new FacebookFragment()).commit();
				}
			});
		
		String twitterUrl = RCAppApplication.getInstance().getRadioDetails().getTwitter();
		if(twitterUrl != null && twitterUrl.compareTo("") != 0)
			drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER") {

				@Override
				public void onClick() {
					MenuHandler.getInstance().clearHighlighted();
					Downloader.didAClick("Twitter", true);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.frame_container, new TwitterFragment()).commit();
				}
			});
		
		drawerItens.add(new DrawerItem(R.drawable.drawer_about_icon, "CRÉDITOS") {

			@Override
			public void onClick() {
				MenuHandler.getInstance().clearHighlighted();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(R.id.frame_container, new AboutFragment()).commit();
			}
		});
		
		return drawerItens;
	}  
	
	
	/**
     * Diverts any click from the drawer items to this method
     * @param position the position of the selected item
     */
	public void selectItem(int position) {

		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerListView);
		}

		// The row is checked and the drawer is closed before the item's action runs.
		this.onNavigationDrawerItemSelected(position);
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
		// Back closes an open drawer first; otherwise the default behaviour runs.
		if (isDrawerOpen()) {
			toggleDrawer();
		} else {
			super.onBackPressed();
		}
	}

	public void onNavigationDrawerItemSelected(int position) {
		// The position is the index in the list from createDrawerList, read back through the
		// adapter.
		adapter.getItem(position).onClick();
	}
	
	/**
	 * Builds the bottom menu. Each time its view is created, MenuHandler.init replaces the shared
	 * instance with one tied to the new view.
	 */
	public static class MenuFragment extends Fragment {

		public static MenuFragment newInstance() {
			return new MenuFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.menuview, container, false);

			// The null check keeps createMenu from running without a view, since it looks up child
			// views in that root.
			if (rootView != null) {
				Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));
				MenuHandler.init(getActivity(), rootView)
						   .createMenu();
			}

			return rootView;
		}
	}
}
