/*
 * Keeps the bottom menu as a single static instance. init binds an activity and the inflated menu
 * view, and createMenu wires the drawer button and stores one MenuItem per button in a map keyed
 * by its drawable id. Other code, such as the drawer entries, looks items up by that id to run the
 * same action or to clear every highlight. The radio, chat and schedule items highlight themselves
 * and replace the content frame under the "content" tag, while the SMS item opens a messaging
 * intent instead. getInstance returns null until init runs, and each init replaces the instance
 * that came before it.
 */
package br.com.cyroto.cbntocantins;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.Tools;

import java.util.HashMap;

public class MenuHandler {
	private static MenuHandler instance;

	public static MenuHandler getInstance() {
		return instance;
	}

	/**
	 * Every call builds a new handler with an empty map, so createMenu must run again before any
	 * getMenuItem lookup.
	 */
	public static MenuHandler init(FragmentActivity activity, View view) {
		instance = new MenuHandler(activity, view);
		return instance;
	}

	private MenuHandler(FragmentActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		itens = new HashMap<Integer, MenuItem>();
	}

	private FragmentActivity activity;
	private HashMap<Integer, MenuItem> itens;
	private View view;

	public void clearHighlighted() {
		for (MenuItem item : itens.values()) {
			item.setHighlight(false);
		}
	}

	/**
	 * Returns null for an id that was never put in the map, which includes every id before
	 * createMenu runs.
	 */
	public MenuItem getMenuItem(int resId) {
		return itens.get(resId);
	}

	public void createMenu() {
		Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
		// The cast requires the bound activity to implement DrawerActionInterface. Otherwise the
		// click throws ClassCastException.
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
		// The chat and schedule frames are still registered below when hidden, so their items stay
		// in the map but cannot be tapped.
		if (!view.getResources().getBoolean(R.bool.hasChat)) {
			chatFrame.setVisibility(View.GONE);
		}

		View scFrame = view.findViewById(R.id.scheduleFrame);
		if (radio.getLinkAccess() == null || radio.getLinkAccess().compareTo("") == 0) {
			scFrame.setVisibility(View.GONE);
		}

		View smsFrame = view.findViewById(R.id.smsFrame);

		itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame,
				R.drawable.menu_radio_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.frame_container, new RadioFragment(),
								"content").commit();
			}
		});
		itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame,
				R.drawable.menu_chat_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.frame_container, new LoginFragment(),
								"content").commit();
			}
		});
		itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame,
				R.drawable.menu_schedule_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.frame_container, new ScheduleFragment(),
								"content").commit();
			}
		});

		itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame,
				R.drawable.menu_sms_btn) {
			@Override
			public void onItemClick(View v) {
				// The message body is the radio's SMS text followed by one space. This item leaves
				// every highlight unchanged.
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.fromParts("sms", "49124", null));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(
						"sms_body",
						RCAppApplication.getInstance().getRadioDetails()
								.getTextoSms() + " ");
				activity.startActivity(i);
			}
		});
		// Radio starts highlighted, matching the RadioFragment that MainLayout puts in the content
		// frame on first creation.
		getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
	}
}
