/*
 * Keeps the one shared bottom menu: a map from icon drawable id to MenuItem, built by createMenu
 * over the view given to init. getInstance returns null until init has run, and each init replaces
 * the previous instance and its items. A click on a screen item clears every highlight, highlights
 * its own button and replaces the content frame under the "content" tag. The SMS item only starts
 * an activity and leaves the highlight as it is. MainLayout drawer entries reach these items
 * through getMenuItem.
 */
package br.com.cyroto.difusoraam;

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

	private FragmentActivity activity;
	private View view;
	private HashMap<Integer, MenuItem> itens;
	/**
	 * This static slot is shared by the whole process and points at the menu view of the last init
	 * call.
	 */
	private static MenuHandler instance;
	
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
	
	/**
	 * Every registered item is cleared, including items whose frame is hidden.
	 */
	public void clearHighlighted() {
		for(MenuItem i : itens.values()) {
			i.setHighlight(false);
		}
	}
	
	/**
	 * Keys are drawable ids, so an id that createMenu never registered gives null.
	 */
	public MenuItem getMenuItem(int resId) {
		return itens.get(resId);
	}

	@SuppressWarnings("deprecation")
	public void createMenu() {
		
		// The host activity must implement DrawerActionInterface, or the cast fails with a
		// ClassCastException on click.
		Button btDrawer = (Button) view.findViewById(R.id.btOpenDrawer);
		btDrawer.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				((DrawerActionInterface) activity).toggleDrawer();
			}
		});
		
		//Aumentando a area de toque onde o botão do navigation drawer é acionado.
		Tools.ViewHelper.increaseHitRectBy(15, btDrawer);
		
		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		
		View radioFrame = view.findViewById(R.id.radioFrame);
		View chatFrame = view.findViewById(R.id.chatFrame);
		// The chat item is still registered below while its frame is hidden, so drawer code can
		// still reach it through getMenuItem.
		if (!view.getResources().getBoolean(R.bool.hasChat)) {
			chatFrame.setVisibility(View.GONE);
		}
		View scFrame = view.findViewById(R.id.scheduleFrame);
		// A null or empty link hides the schedule frame. MainLayout uses the same test for its
		// drawer entry.
		if (radio.getLinkAccess() == null ||
				radio.getLinkAccess().compareTo("") == 0) {
			scFrame.setVisibility(View.GONE);
		}
		View smsFrame = view.findViewById(R.id.smsFrame);
		
		itens.put(R.drawable.menu_radio_btn, new MenuItem(radioFrame, R.drawable.menu_radio_btn) {			
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				
				setHighlight(true);
				
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new RadioFragment(), "content")
						.commit();
			}
		});
		
		itens.put(R.drawable.menu_chat_btn, new MenuItem(chatFrame, R.drawable.menu_chat_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				
				setHighlight(true);
				
				// The chat button opens LoginFragment in the content frame, not the chat screen
				// directly.
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new LoginFragment(), "content")
						.commit();
			}
		});
		
		itens.put(R.drawable.menu_schedule_btn, new MenuItem(scFrame, R.drawable.menu_schedule_btn) {
			@Override
			public void onItemClick(View v) {
				clearHighlighted();
				
				setHighlight(true);
				
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new ScheduleFragment(), "content")
						.commit();
			}
		});
		
		itens.put(R.drawable.menu_sms_btn, new MenuItem(smsFrame, R.drawable.menu_sms_btn) {
			@Override
			public void onItemClick(View v) {
				 // The SMS is addressed to the fixed number given here, and this click leaves the
				 // highlight as it is.
				 Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "49124", null));
				 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 // Adding the char ' ' to a String gives the message text followed by one space.
				 i.putExtra("sms_body", RCAppApplication.getInstance().getRadioDetails().getTextoSms() + ' ');
                 activity.startActivity(i);
			}
		});
		
		// Radio starts highlighted, which matches the RadioFragment that MainLayout adds to the
		// content frame on a fresh start.
		getMenuItem(R.drawable.menu_radio_btn).setHighlight(true);
	}
}
