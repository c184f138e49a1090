/*
 * Wraps one menu button frame: it finds the highlight, arrow and button views, sets the icon, and
 * sends button clicks to the abstract onItemClick that each subclass supplies. setHighlight
 * switches between a full-opacity look and a dimmed one.
 */
package br.com.cyroto.tradicao;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem
{
    private View highlight;
    private View arrow;
    private Button button;

    private final int iconResId;

    /**
     * Field initializers run before the constructor body, so action is already set when the
     * constructor attaches it.
     */
    private View.OnClickListener action = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onItemClick(v);
        }
    };

    /**
     * menuItem must contain views with ids menu_highlight, menu_arrow_up and menu_button, the last
     * a Button, or the calls below fail.
     */
    public MenuItem(View menuItem, int iconResId)
    {
        this.iconResId = iconResId;

        highlight = menuItem.findViewById(R.id.menu_highlight);
        arrow = menuItem.findViewById(R.id.menu_arrow_up);
        button = (Button) menuItem.findViewById(R.id.menu_button);
        button.setBackgroundResource(iconResId);
        button.setOnClickListener(action);

        Tools.ViewHelper.increaseHitRectBy(15, button);
        // New items start dimmed, with the button at 0.6 alpha and the highlight view at 0.1.
        Tools.ViewHelper.setAlphaForView(button, 0.6f);
        Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
    }

    public void setHighlight(boolean doHighlight)
    {
        if (doHighlight)
        {
            highlight.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            // Only the button changes alpha; the highlight view keeps its 0.1 alpha and is just
            // made visible.
            Tools.ViewHelper.setAlphaForView(button, 1.0f);
        }
        else
        {
            highlight.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            Tools.ViewHelper.setAlphaForView(button, 0.6f);
            Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
        }
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public abstract void onItemClick(View v);
}
