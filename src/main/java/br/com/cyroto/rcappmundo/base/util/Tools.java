package br.com.cyroto.rcappmundo.base.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TouchDelegate;
import android.view.View;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class Tools
{
    public static class ViewHelper
    {
        /**
         * Paints the view with the radio's layout colour, when one was downloaded.
         */
        public static void changeBackgroundColor(View view)
        {
            setBackground(RCAppApplication.getInstance().getLayoutColor(), view);
        }

        /**
         * A null drawable or view leaves the view as it is.
         */
        @SuppressWarnings("deprecation")
        public static void setBackground(BitmapDrawable drawable, View view)
        {
            if (drawable != null && view != null)
            {
                view.setBackgroundDrawable(drawable);
            }
        }

        /**
         * Lets touches up to the given dp around the view reach it, through its parent.
         */
        public static void increaseHitRectBy(final int dp, final View view)
        {
            final View parent = (View) view.getParent();
            if (parent == null)
            {
                return;
            }
            // Posted to the parent so it runs after layout, when getHitRect gives the view's real
            // bounds.
            parent.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Converts dp to pixels: 10 dp at density 2 gives 20 px.
                    int px = (int) (dp * view.getResources().getDisplayMetrics().density);
                    Rect rect = new Rect();
                    view.getHitRect(rect);
                    // A negative inset grows the rect by px on every side.
                    rect.inset(-px, -px);
                    // A parent holds a single delegate, so a later call for another child replaces
                    // this one.
                    parent.setTouchDelegate(new TouchDelegate(rect, view));
                }
            });
        }

        public static void setAlphaForView(View view, float alpha)
        {
            view.setAlpha(alpha);
        }
    }

    public static class InternetHelper
    {
        public static boolean isConnected(Context context)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null with no active network, which counts as not connected.
            return info != null && info.isConnected();
        }
    }
}
