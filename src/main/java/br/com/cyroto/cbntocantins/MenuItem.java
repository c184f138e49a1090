/*
 * Wraps one bottom-menu frame. It finds the highlight, arrow and button views, sets the button
 * icon, and sends button clicks to the subclass's onItemClick. Highlighting shows the highlight
 * and the arrow at full button alpha. Clearing hides both, dims the button to 0.6 and sets the
 * highlight alpha back to 0.1.
 */
package br.com.cyroto.cbntocantins;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem {
	private final int iconResId;

	public MenuItem(View menuItem, int iconResId) {
		this.iconResId = iconResId;
		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);
		button = (Button) menuItem.findViewById(R.id.menu_button);
		button.setBackgroundResource(iconResId);
		// action is a field initializer, which Java runs before this constructor body, so it is
		// already set here even though it is declared further down.
		button.setOnClickListener(action);

		Tools.ViewHelper.increaseHitRectBy(15, button);
		Tools.ViewHelper.setAlphaForView(button, 0.6f);
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
	}

	private View.OnClickListener action = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onItemClick(v);
		}
	};

	public void setHighlight(boolean doHighlight) {
		if (doHighlight) {
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			Tools.ViewHelper.setAlphaForView(button, 1f);
		} else {
			highlight.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			Tools.ViewHelper.setAlphaForView(button, 0.6f);
			Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
		}
	}

	private View highlight;
	private View arrow;
	private Button button;

	abstract public void onItemClick(View v);

	/**
	 * @return the iconResId
	 */
	public int getIconResId() {
		return iconResId;
	}
}
