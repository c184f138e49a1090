/*
 * Wraps one bottom-menu frame and finds its highlight, arrow and button children. The constructor
 * sets the icon and sends button clicks to onItemClick, which subclasses supply. It also dims the
 * button to 0.6 and the highlight to 0.1 alpha. setHighlight shows the highlight and arrow with a
 * fully opaque button, or hides them and restores the dimmed alphas. The constructor does not
 * change visibility, so the starting state comes from the layout.
 */
package br.com.cyroto.difusoraam;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem {
	
	private final int iconResId;
	private View highlight, arrow;
	private Button button;
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to the button.
	 */
	private View.OnClickListener action = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onItemClick(v);
		}
	};

	public MenuItem(View menuItem, int iconResId) {
		this.iconResId = iconResId;
		
		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);
		button = (Button) menuItem.findViewById(R.id.menu_button);
		
		button.setBackgroundResource(iconResId);
		button.setOnClickListener(action);
		
		//Aumenta a área de toque do botão em 15.
		Tools.ViewHelper.increaseHitRectBy(15, button);
		
		//Diminui levemente o alpha do botão da navbar.
		Tools.ViewHelper.setAlphaForView(button, 0.6f);
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
	}

	public void setHighlight(boolean doHighlight){
		if(doHighlight){
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
			Tools.ViewHelper.setAlphaForView(button, 1);
		}
		else{
			highlight.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			Tools.ViewHelper.setAlphaForView(button, 0.6f);
			// The highlight alpha is set again to 0.1 each time it is turned off, matching the
			// value the constructor sets.
			Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
		}
	}



	public abstract void onItemClick(View v);

	public int getIconResId() {
		return iconResId;
	}
}
