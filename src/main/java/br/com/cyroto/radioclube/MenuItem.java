/*
 * Wraps one menu frame: it finds the button, highlight and arrow views in it, sets the icon as the
 * button background and forwards clicks to onItemClick. setHighlight switches between a lit state,
 * with highlight and arrow visible and the button fully opaque, and a dim one, with both hidden
 * and the button at 0.6 alpha.
 */
package br.com.cyroto.radioclube;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

/**
 * Class to abstract menu itens behaviour (for button 
 * highlighting and custom onClick button actions)
 *
 */
abstract class MenuItem{

	private final int iconResId;
	private Button button;
	private View highlight;
	private View arrow;
	
	public MenuItem(View menuItem, int iconResId){
		this.iconResId = iconResId;

		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);

		button = (Button) menuItem.findViewById(R.id.menu_button);
		button.setBackgroundResource(iconResId);

		// action is a field initializer, which runs before this constructor body, so it is already
		// set here.
		button.setOnClickListener(action);
		
		Tools.ViewHelper.increaseHitRectBy(15, button);
        Tools.ViewHelper.setAlphaForView(button, 0.6f);
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
		
	}
	
	private View.OnClickListener action = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			onItemClick(v);
		}	
	};
	
	public abstract void onItemClick(View v);
	
	public void setHighlight(boolean doHighlight){
		if(doHighlight){
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
            Tools.ViewHelper.setAlphaForView(button, 1.0f);
		}else{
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
