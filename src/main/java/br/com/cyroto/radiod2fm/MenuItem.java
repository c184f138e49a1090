/*
 * Wraps one bottom-menu frame: it finds the frame's highlight, arrow and button, sets the button
 * icon and forwards clicks to the subclass's onItemClick. setHighlight switches between a shown,
 * full-opacity state and a hidden, dimmed one.
 */
package br.com.cyroto.radiod2fm;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem {
	private View highlight;
	private View arrow;
	private Button button;
	private final int iconResId;

	private View.OnClickListener action = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onItemClick(v);
		}

	};

	/**
	 * The frame must contain menu_highlight, menu_arrow_up and menu_button views; the button
	 * starts dimmed at 0.6 alpha.
	 */
	public MenuItem(View menuItem, int iconResId) {
		this.iconResId = iconResId;

		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);
		button = (Button) menuItem.findViewById(R.id.menu_button);
		button.setBackgroundResource(iconResId);
		button.setOnClickListener(action);
		Tools.ViewHelper.increaseHitRectBy(15, button);

		Tools.ViewHelper.setAlphaForView(button, 0.6f);
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
	}

	public abstract void onItemClick(View v);

	public void setHighlight(boolean doHighlight) {
		if (doHighlight) {
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			// The highlight keeps the 0.1 alpha set earlier; only its visibility changes.
			Tools.ViewHelper.setAlphaForView(button, 1f);
		} else {
			highlight.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			Tools.ViewHelper.setAlphaForView(button, 0.6f);
			Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
		}
	}

	public int getIconResId() {
		return iconResId;
	}
}
