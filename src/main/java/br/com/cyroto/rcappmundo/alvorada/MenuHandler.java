/*
 * Keeps one process-wide controller that maps icon resource ids to the bottom menu's MenuItem
 * objects. init replaces that single instance. createMenu wires the drawer button, hides optional
 * frames and registers four items. getInstance then lets the drawer reach the same items. Choosing
 * radio, chat or schedule clears every highlight, highlights that item and swaps the content
 * frame, while SMS opens a messaging intent instead. getInstance returns null until init runs, and
 * getMenuItem returns null for any id that createMenu has not registered.
 */
package br.com.cyroto.rcappmundo.alvorada;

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

public class MenuHandler {

	private static MenuHandler instance = null;

	private FragmentActivity activity;
	/**
	 * Keys are the buttons' drawable ids, so callers look items up by icon.
	 */
	private HashMap<Integer, MenuItem> itens;
	private View view;

	public static MenuHandler getInstance() {
		return instance;
	}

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
		for(MenuItem item : itens.values()) {
			item.setHighlight(false);
		}
	}
	
	public MenuItem getMenuItem(int resId) {
		return itens.get(resId);
	}

	public void createMenu() {
		Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
		// The cast requires the activity to implement DrawerActionInterface, as MainLayout does.
		// Any other host would throw ClassCastException on tap.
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
		// Hidden frames still get MenuItem objects below, so the drawer can forward to them by id.
		if(!view.getResources().getBoolean(R.bool.hasChat)) {
			chatFrame.setVisibility(View.GONE);
		}
		
		View scFrame = view.findViewById(R.id.scheduleFrame);
		if(radio.getLinkAccess() == null || radio.getLinkAccess().compareTo("") == 0) {
			scFrame.setVisibility(View.GONE);
		}
		
		View smsFrame = view.findViewById(R.id.smsFrame);
		
		itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new RadioFragment(), "content").commit();
			}
		});
		
		// The chat entry opens the login screen rather than ChatFragment directly.
		itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new LoginFragment(), "content").commit();
			}
		});
		
		itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				setHighlight(true);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new ScheduleFragment(), "content").commit();
			}
		});
		
		itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame, R.drawable.menu_sms_btn){
			@Override
			public void onItemClick(View v) {
				// Opens an sms intent to a fixed number, with the radio's SMS text plus a trailing
				// space prefilled. The highlight is left as it was.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.fromParts("sms", "49124", null));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + " ");
				activity.startActivity(i);
			}
		});
		// Radio starts highlighted, matching the RadioFragment that MainLayout adds first.
		getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
	}
}
