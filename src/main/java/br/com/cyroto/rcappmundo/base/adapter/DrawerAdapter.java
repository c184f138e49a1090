/*
 * Feeds the drawer list one row per DrawerItem, filling each row's icon and title from the item at
 * that position.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.models.DrawerItem;
import br.com.cyroto.tradicao.R;

import java.util.ArrayList;

/**
 * Shows each drawer entry's icon and title.
 */
public class DrawerAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<DrawerItem> itens;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> itens) {
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so changes to it show once the list is told
		// through notifyDataSetChanged.
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		// Both icon and title are set every time, because a reused row still shows its previous
		// item.
		DrawerItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
		return convertView;
	}
}
