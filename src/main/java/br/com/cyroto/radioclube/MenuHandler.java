/*
 * Holds the bottom menu as one shared instance that init replaces with a new activity and view.
 * createMenu wires the drawer button, hides the chat and schedule frames when they are not
 * configured, and registers four MenuItems keyed by their icon drawable id. The radio, chat and
 * schedule items move the highlight to themselves and replace the content fragment under the
 * "content" tag, while the SMS item opens a messaging screen. Other code reaches the items through
 * getMenuItem, which returns null until createMenu has run.
 */
package br.com.cyroto.radioclube;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Tools;

import java.util.HashMap;

/**
 * Handle menu behaviour for menuview.xml
 *
 */
public class MenuHandler {

    /**
     * Null until init runs; each init call discards the earlier instance and its items.
     */
    private static MenuHandler instance;

    public static MenuHandler getInstance() {
        return instance;
    }

    public static MenuHandler init(FragmentActivity activity, View view) {
        instance = new MenuHandler(activity, view);
        return instance;
    }

    private FragmentActivity activity;
    private View view;
    private HashMap<Integer, MenuItem> itens; //all menu buttons (itens)

    private MenuHandler(FragmentActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        itens = new HashMap<Integer, MenuItem>();
    }

    /**
     * Items call this before lighting themselves, so after such a click only the clicked item is
     * lit.
     */
    public void clearHighlighted() {
        for (MenuItem item : itens.values()) {
            item.setHighlight(false);
        }
    }

    public MenuItem getMenuItem(int resId) {
        return itens.get(resId);
    }

    public void createMenu() {

        final Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
        // The activity must implement DrawerActionInterface, as MainLayout does, or the cast
        // throws on click.
        btDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerActionInterface) activity).toggleDrawer();
            }
        });
        Tools.ViewHelper.increaseHitRectBy(15, btDrawer);

        Radio radio = RCAppApplication.getInstance().getRadioDetails();


        View radioFrame = view.findViewById(R.id.radioFrame);

        View chatFrame = view.findViewById(R.id.chatFrame);
        // Hidden frames still get MenuItems below, so getMenuItem keeps returning them; only their
        // visibility changes.
        if (!view.getResources().getBoolean(R.bool.hasChat)) {
            chatFrame.setVisibility(View.GONE);
        }

        View scFrame = view.findViewById(R.id.scheduleFrame);
        // A null or empty link hides the schedule frame, the same test MainLayout uses for its
        // drawer entry.
        if (radio.getLinkAccess() == null || radio.getLinkAccess().compareTo("") == 0) {
            scFrame.setVisibility(View.GONE);
        }

        View smsFrame = view.findViewById(R.id.smsFrame);

        itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn) {
            @Override
            public void onItemClick(View v) {
                clearHighlighted();
                setHighlight(true);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, new RadioFragment(), "content")
                        .commit();
            }
        });

        itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn) {

            @Override
            public void onItemClick(View v) {
                clearHighlighted();
                setHighlight(true);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The chat button shows LoginFragment, not a chat screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, new LoginFragment(), "content")
                        .commit();
            }
        });
        itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn) {

            @Override
            public void onItemClick(View v) {
                clearHighlighted();
                setHighlight(true);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, new ScheduleFragment(), "content")
                        .commit();
            }

        });
        itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame, R.drawable.menu_sms_btn) {

            @Override
            public void onItemClick(View v) {
                // Opens a messaging app for a fixed recipient, with getTextoSms plus a trailing
                // space as the body. This item leaves the highlight as it was.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.fromParts("sms", "49124", null));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + " ");
                activity.startActivity(i);
            }

        });
        // Starts with the radio item lit, matching the RadioFragment that MainLayout adds on first
        // start.
        getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
    }
}
