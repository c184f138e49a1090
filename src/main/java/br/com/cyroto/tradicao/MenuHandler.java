/*
 * Wires the app menu's buttons inside a given view and keeps them in a map keyed by their icon
 * drawable ids, so the drawer can trigger the same actions by id. A single instance lives in a
 * static field: init replaces it and getInstance returns it, or null before any init. The radio,
 * chat and schedule items clear all highlights, highlight themselves and put their screen in the
 * content frame under the "content" tag. The SMS item opens a messaging app instead.
 */
package br.com.cyroto.tradicao;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Tools;

import java.util.HashMap;

public class MenuHandler
{
    /**
     * Replaced on every init; code that kept an older instance still acts on the older view.
     */
    private static MenuHandler instance;

    private FragmentActivity activity;
    private View view;
    /**
     * Filled only by createMenu; getMenuItem returns null for any other id or before createMenu
     * runs.
     */
    private HashMap<Integer, MenuItem> itens;

    public static MenuHandler getInstance()
    {
        return instance;
    }

    public static MenuHandler init(FragmentActivity activity, View view)
    {
        instance = new MenuHandler(activity, view);

        return instance;
    }

    private MenuHandler(FragmentActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
        itens = new HashMap<Integer, MenuItem>();
    }

    public void clearHighlighted()
    {
        // Every item is reset, including those whose frames are hidden.
        for (MenuItem item : itens.values())
        {
            item.setHighlight(false);
        }
    }

    public MenuItem getMenuItem(int resId)
    {
        return itens.get(resId);
    }

    public void createMenu()
    {
        Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);

        btDrawer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((DrawerActionInterface) activity).toggleDrawer();
            }
        });
        Tools.ViewHelper.increaseHitRectBy(15, btDrawer);

        final Radio radio = RCAppApplication.getInstance().getRadioDetails();

        final View radioFrame = view.findViewById(R.id.radioFrame);

        View chatFrame = view.findViewById(R.id.chatFrame);
        // A hidden frame still gets its MenuItem below, so the drawer can still reach it by id.
        if (!view.getResources().getBoolean(R.bool.hasChat))
        {
            chatFrame.setVisibility(View.GONE);
        }

        View scFrame = view.findViewById(R.id.scheduleFrame);
        // The schedule button is hidden when the link is null or empty, the same test MainLayout
        // uses for its drawer item.
        if (radio.getLinkAccess() == null || radio.getLinkAccess().compareTo("") == 0)
        {
            scFrame.setVisibility(View.GONE);
        }

        View smsFrame = view.findViewById(R.id.smsFrame);

        // initializing all itens
        itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn)
        {
            @Override
            public void onItemClick(View v)
            {
                MenuHandler.this.clearHighlighted();
                this.setHighlight(true);
                activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new RadioFragment(), "content").commit();
            }
        });
        itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn)
        {
            @Override
            public void onItemClick(View v)
            {
                MenuHandler.this.clearHighlighted();
                this.setHighlight(true);
                activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new LoginFragment(), "content").commit();
            }
        });
        itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn)
        {
            @Override
            public void onItemClick(View v)
            {
                MenuHandler.this.clearHighlighted();
                this.setHighlight(true);
                activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new ScheduleFragment(), "content").commit();
            }
        });
        itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame, R.drawable.menu_sms_btn)
        {
            @Override
            public void onItemClick(View v)
            {
                // Unlike the other items, SMS leaves the highlights unchanged; NEW_TASK starts the
                // messaging app as its own task.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "12345", null));
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                smsIntent.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + " ");
                activity.startActivity(smsIntent);
            }
        });

        // set radio active
        getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
    }
}
