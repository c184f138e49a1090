/*
 * Wraps one bottom-menu entry: a highlight, an arrow and a button, found by fixed ids inside the
 * frame passed in. The constructor sets the icon, routes button clicks to the subclass's
 * onItemClick and starts the entry dimmed. setHighlight switches between a shown, full-opacity
 * state and a hidden, dimmed one.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem {
	private final int iconResId;
	private View highlight;
	private View arrow;
	private Button button;
	
	public MenuItem(View menuItem, int iconResId) {
		this.iconResId = iconResId;
		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);
		button = (Button) menuItem.findViewById(R.id.menu_button);
		
		button.setBackgroundResource(iconResId);
		// Field initialisers run before the constructor body, so action is already set here even
		// though it is declared below.
		button.setOnClickListener(action);
		
		Tools.ViewHelper.increaseHitRectBy(15, button);
		Tools.ViewHelper.setAlphaForView(button, 0.6f);
		// setHighlight(false) repeats these alpha values, so a cleared entry looks the same as a
		// new one.
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
	}
	
	private View.OnClickListener action = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onItemClick(v);
		}
	};
	
	public abstract void onItemClick(View v);
	
	public void setHighlight(boolean doHighlight) {
		if(doHighlight) {
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			Tools.ViewHelper.setAlphaForView(button, 1.0f);
		}
		else {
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
