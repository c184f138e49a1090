/*
 * Hosts the main screen: a navigation drawer, a content frame, a menu bar fragment and location
 * tracking. The drawer list comes from createDrawerList. A tap on an item goes through selectItem
 * to that item's onClick, which either asks the MenuHandler singleton to act as its menu button
 * would or replaces the content frame itself. Location updates are requested in onResume and
 * removed in onPause, and each update received opens a session through Downloader on a new thread.
 * onDestroy reports a "sair" click.
 */
package br.com.cyroto.tradicao;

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

public class MainLayout extends FragmentActivity implements DrawerActionInterface
{
    private static final String LOG_TAG = "RCAppMundoMainLayout";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    private Radio radio;
    private DrawerAdapter adapter;

    /**
     * Lets the inner listener and drawer items reach this activity without writing
     * MainLayout.this.
     */
    private FragmentActivity self = this;

    private LocationManager locationManager;
    /**
     * Name of the chosen location provider, or null when none matched; onResume asks for updates
     * only when it is set.
     */
    private String provider;
    private LocationListener listener;
    /**
     * Last position as latitude and longitude text joined by a comma.
     */
    private String geoLocation;

    @Override
    protected void onDestroy()
    {
        // The leave event is reported before the activity is torn down.
        Downloader.didAClick("sair", true);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Set the click listener for the drawer list
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });

        adapter = new DrawerAdapter(self, createDrawerList());

        mDrawerListView.setAdapter(adapter);
        // Position 0 starts unchecked; selectItem checks an item when it is tapped.
        mDrawerListView.setItemChecked(0, false);

        // Only on a first start: after a restore the fragment manager brings both fragments back,
        // and adding them again would stack duplicates. The radio screen uses the "content" tag,
        // the same tag as the screens the menu puts in its place.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new RadioFragment(), "content")
                .add(R.id.menu_container, new MenuFragment()).commit();
        }

        // getting location service
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly false, getBestProvider may return a provider that is switched off; it
        // returns null when none matches.
        provider = locationManager.getBestProvider(criteria, false);

        Location location = null;

        if (provider != null)
        {
            // This last known fix only decides which message is logged below; it does not open a
            // session.
            location = locationManager.getLastKnownLocation(provider);
        }

        // opens a session with the current location once it is known
        listener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                if (location != null)
                {
                    final float lat = (float) location.getLatitude();
                    final float lng = (float) location.getLongitude();

                    Log.i(LOG_TAG, lat + ", " + lng);

                    // For latitude -23.5 and longitude -46.6 this holds "-23.5,-46.6".
                    geoLocation = lat + "," + lng;

                    // The session call runs off the main thread, one new thread per update, so
                    // close updates can overlap.
                    new Thread()
                    {
                        public void run()
                        {
                            // idRadio must be a decimal integer string, or parseInt throws
                            // NumberFormatException inside this thread.
                            Downloader.openSession(self, Integer.parseInt(getString(R.string.idRadio)), lat, lng);
                        }
                    }.start();
                }
            }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
        };

        if (location != null)
        {
            Log.i(LOG_TAG, "Provider " + provider + " has been selected.");
        }
        else
        {
            Log.i(LOG_TAG, "Location not available");
        }
    }

    @Override
    protected void onResume()
    {
        // opening session
        if (provider != null)
        {
            // Updates come at most every 400 ms and only after a move of at least 1 metre; they
            // reach listener on the main thread.
            locationManager.requestLocationUpdates(provider, 400, 1, listener);
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // No updates while the screen is not in front; onResume asks for them again.
        locationManager.removeUpdates(listener);
        super.onPause();
    }

    private ArrayList<DrawerItem> createDrawerList()
    {
        // List order is the drawer order, and selectItem uses the tapped position as the index
        // into it. Skipped items shift every later position: with no chat and no schedule link,
        // position 1 is the site item.
        ArrayList<DrawerItem> drawerItens = new ArrayList<DrawerItem>();

        drawerItens.add(new DrawerItem(R.drawable.drawer_radio_icon, "ESTAÇÃO")
        {
            @Override
            public void onClick()
            {
                Log.i(LOG_TAG, "Replacing frag with RadioFragment");
                // The menu items' onItemClick ignores its view, so null is passed. This needs
                // MenuFragment to have called MenuHandler.init already, or getInstance returns
                // null.
                MenuHandler.getInstance().getMenuItem(R.drawable.menu_radio_btn).onItemClick(null);
            }
        });

        // This is the same test that hides the chat button in MenuHandler.createMenu, so the
        // drawer and the menu bar offer the same choices.
        if (getResources().getBoolean(R.bool.hasChat))
        {
            drawerItens.add(new DrawerItem(R.drawable.drawer_chat_icon, "INTERAJA COM A RÁDIO")
            {
                @Override
                public void onClick()
                {
                    MenuHandler.getInstance().getMenuItem(R.drawable.menu_chat_btn).onItemClick(null);
                }
            });
        }

        String programacaoUrl = RCAppApplication.getInstance().getRadioDetails().getLinkAccess();
        // The schedule item needs a non-null, non-empty link, the same test MenuHandler uses for
        // its schedule button.
        if (programacaoUrl != null && programacaoUrl.compareTo("") != 0)
        {
            drawerItens.add(new DrawerItem(R.drawable.drawer_schedule_icon, "PROGRAMAÇÃO")
            {
                @Override
                public void onClick()
                {
                    MenuHandler.getInstance().getMenuItem(R.drawable.menu_schedule_btn).onItemClick(null);
                }
            });
        }

        drawerItens.add(new DrawerItem(R.drawable.drawer_site_icon, "VISITE O SITE")
        {
            @Override
            public void onClick()
            {
                // Site, Facebook and Twitter have no menu bar button, so every highlight is
                // cleared before their screen goes in.
                MenuHandler.getInstance().clearHighlighted();

                Downloader.didAClick("Site", true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The replacement carries no "content" tag, unlike the screens the menu puts in
                // this frame.
                fragmentManager.beginTransaction().replace(R.id.frame_container, new SiteFragment()).commit();
            }
        });

        drawerItens.add(new DrawerItem(R.drawable.drawer_share_icon, "COMPARTILHAR")
        {
            @Override
            public void onClick()
            {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // With this flag, the picked sharing app is dropped from this task when the task
                // is reset from the launcher.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        ((RCAppApplication) getApplicationContext()).getRadioDetails().getTextoCompartilhamento());

                // createChooser shows the app picker every time, titled with the given text.
                startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
            }
        });

        String fbUrl = RCAppApplication.getInstance().getRadioDetails().getFacebook();
        if (fbUrl != null && fbUrl.compareTo("") != 0)
        {
            drawerItens.add(new DrawerItem(R.drawable.drawer_fb_icon, "FANPAGE")
            {
                @Override
                public void onClick()
                {
                    MenuHandler.getInstance().clearHighlighted();

                    Downloader.didAClick("Facebook", true);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, new FacebookFragment()).commit();
                }
            });
        }

        String twitterUrl = RCAppApplication.getInstance().getRadioDetails().getTwitter();
        if (twitterUrl != null && twitterUrl.compareTo("") != 0)
        {
            drawerItens.add(new DrawerItem(R.drawable.drawer_twt_icon, "TWITTER")
            {
                @Override
                public void onClick()
                {
                    MenuHandler.getInstance().clearHighlighted();

                    Downloader.didAClick("Twitter", true);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, new TwitterFragment()).commit();
                }
            });
        }

        drawerItens.add(new DrawerItem(R.drawable.drawer_about_icon, "CRÉDITOS")
        {
            @Override
            public void onClick()
            {
                MenuHandler.getInstance().clearHighlighted();

                FragmentManager fragmentManager = getSupportFragmentManager();
                // Unlike the site and social items, credits sends no click report to Downloader.
                fragmentManager.beginTransaction().replace(R.id.frame_container, new AboutFragment()).commit();
            }
        });

        return drawerItens;
    }

    /** Checks the selected item, closes the drawer and runs the item's action */
    public void selectItem(int position)
    {
        // Highlight the selected item and close the drawer
        if (mDrawerListView != null)
        {
            // The null checks keep selectItem from failing when the drawer views were not found.
            mDrawerListView.setItemChecked(position, true);
        }

        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawer(mDrawerListView);
        }

        onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen()
    {
        // The list view is the drawer child, so it is the key for every open, close and state
        // call.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerListView);
    }

    @Override
    public void toggleDrawer()
    {
        if (mDrawerLayout != null)
        {
            if (mDrawerLayout.isDrawerOpen(mDrawerListView))
            {
                mDrawerLayout.closeDrawer(mDrawerListView);
            }
            else
            {
                mDrawerLayout.openDrawer(mDrawerListView);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only a press with the drawer closed goes on to the
        // default action.
        if (isDrawerOpen())
        {
            toggleDrawer();
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void onNavigationDrawerItemSelected(int position)
    {
        // The adapter holds the list built by createDrawerList, so the position picks that item
        // and runs its onClick.
        adapter.getItem(position).onClick();
    }

    // ==== APPLICATION MENU

    public static class MenuFragment extends Fragment
    {
        public static MenuFragment newInstance()
        {
            return new MenuFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.menuview, container, false);

            if (rootView != null)
            {
                // The menu background is recolored through Tools before the buttons are set up.
                Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.llmenu));

                // init replaces the MenuHandler singleton with one bound to this new view, so
                // drawer items and clearHighlighted act on the latest menu; createMenu must follow
                // before any item lookup.
                MenuHandler.init(getActivity(), rootView).createMenu();
            }

            return rootView;
        }
    }
}
