/*
 * Keeps one shared instance, created by init from MenuFragment, that wires the bottom menu's
 * buttons inside the given view. createMenu fills a map keyed by each button's drawable id, and
 * MainLayout's drawer looks items up with the same ids, so getMenuItem returns null until
 * createMenu has run. The radio, chat and schedule buttons swap the content frame and move the
 * highlight. The SMS button opens a messaging app instead.
 */
package br.com.cyroto.radiod2fm;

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

	/**
	 * Null until init runs, so getInstance returns null before the menu view is created.
	 */
	private static MenuHandler instance;
	private FragmentActivity activity;
	private View view;
	/**
	 * Keyed by drawable resource id, which doubles as the lookup key; an id never put here makes
	 * getMenuItem return null.
	 */
	private HashMap<Integer, MenuItem> itens;

	public static MenuHandler getInstance() {
		return instance;
	}

	/**
	 * Each call replaces the previous instance and starts an empty menu map.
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

	public void clearHighlighted() {
		for (MenuItem item : itens.values())
			item.setHighlight(false);
	}

	public MenuItem getMenuItem(int resId) {
		return itens.get(resId);
	}

	public void createMenu() {

		// Setup the hit region since its really small when compared to the
		// image
		final Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
		// The activity must implement DrawerActionInterface, or the cast throws ClassCastException
		// on click.
		btDrawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrawerActionInterface) activity).toggleDrawer();
			}
		});
		Tools.ViewHelper.increaseHitRectBy(15, btDrawer);

		Radio radio = RCAppApplication.getInstance().getRadioDetails();

		// Create the buttons and their respective actions
		// ON RADIO VIEW = RADIO
		final View radioFrame = view.findViewById(R.id.radioFrame);
		// ON CHAT = CHAT
		final View chatFrame = view.findViewById(R.id.chatFrame);
		// The chat item is still registered below even when its frame is hidden.
		if (!view.getResources().getBoolean(R.bool.hasChat))
			chatFrame.setVisibility(View.GONE);
		// ON SCHEDULE = SCHEDULE
		View scFrame = view.findViewById(R.id.scheduleFrame);
		if (radio.getLinkAccess() == null || radio.getLinkAccess().compareTo("") == 0)
			scFrame.setVisibility(View.GONE);
		// SMS
		View smsFrame = view.findViewById(R.id.smsFrame);

		itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);

				// Uses the same "content" tag that MainLayout gives the first RadioFragment.
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new RadioFragment(), "content").commit();
			}
		});

		// The chat button opens LoginFragment, not ChatFragment.
		itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);

				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new LoginFragment(), "content").commit();
			}
		});

		itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);

				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new ScheduleFragment(), "content").commit();
			}
		});

		// No highlight change here: the current screen stays highlighted while another app is
		// started.
		itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame, R.drawable.menu_sms_btn) {
			@Override
			public void onItemClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "49124", null));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + " ");
				activity.startActivity(i);
			}
		});

		// Radio starts highlighted to match the RadioFragment that MainLayout shows first.
		getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
	}
}
