/*
 * List adapter for a chat screen that holds a reference to the caller's message list, not a copy.
 * Each mutator changes that list and calls notifyDataSetChanged so the ListView redraws. Rows use
 * the left cell for messages of type RADIO and the right cell for the others. The row's view type
 * is kept as a tag so a recycled view of the wrong layout is replaced rather than rebound. Avatars
 * are loaded with Picasso into each row's image.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.tradicao.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Chat adapter to separate the messages
 * 
 */
public class ChatAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater inflater;
	private final ArrayList<ChatMessage> itens;

	/**
	 * Stores the given list as is, so later changes made by the adapter are visible to the caller
	 * and the reverse.
	 */
	public ChatAdapter(Context context, ArrayList<ChatMessage> itens) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
        this.itens = itens;
	}

	public void addItem(ChatMessage chatMessage) {
        itens.add(chatMessage);
        notifyDataSetChanged();
    }

	public void clear(){
		itens.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<ChatMessage> list){
		itens.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears before adding, so passing the adapter's own list would leave it empty.
	 */
	public void replaceAll(ArrayList<ChatMessage> list){

		itens.clear();
		itens.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever messages are inserted or removed before a row.
		return position;
	}



	@Override
	public int getItemViewType(int position) {
		// The ListView requires this to lie in 0..getViewTypeCount()-1, so getType must return a
		// MessageType ordinal.
		return getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per MessageType constant, e.g. three constants give types 0, 1 and 2.
		return ChatMessage.MessageType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final ChatMessage chatMessage = getItem(position);

		int itemType = getItemViewType( position );
		boolean rightItemType = true;
		if( convertView != null ) {
			Integer tagItemType = (Integer)convertView.getTag(R.id.RCAppMundoUniqueItemTypeID);
			if( tagItemType != null ) {
				// A recycled view whose stored type differs from this row's type is rejected and a
				// new one is inflated below.
				rightItemType = tagItemType.compareTo( itemType ) == 0;
			}
		}

		if (!rightItemType || convertView == null) {
			if( itemType == ChatMessage.MessageType.RADIO.ordinal() ) {
				convertView = inflater.inflate(R.layout.chat_list_cell_left, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.chat_list_cell_right, parent, false);
			}
			holder = new ViewHolder();
			holder.message = (TextView) convertView.findViewById(R.id.chat_message_baloon);
			holder.senderPic = (ImageView)convertView.findViewById(R.id.chat_sender_pic);
			// Starts a load for a freshly inflated row; the load at the end of getView runs for
			// every row, new or recycled.
			downloadAvatar(chatMessage.getAvatarUrl(), holder.senderPic);

			convertView.setTag(R.id.RCAppMundoUniqueHolderID, holder);
			convertView.setTag(R.id.RCAppMundoUniqueItemTypeID, getItemViewType(position));

		} else
			holder = (ViewHolder) convertView.getTag(R.id.RCAppMundoUniqueHolderID);

		Log.i("RCAppMundoChatAdapter", "Message text: " + chatMessage.getMessage());

		// A recycled view carrying a type tag but no holder tag skips binding and is returned as
		// inflated.
		if( holder != null ) {

			holder.message.setText( chatMessage.getMessage() );
            downloadAvatar(chatMessage.getAvatarUrl(), holder.senderPic);

		}

		return convertView;
	}

	private class ViewHolder {
		public TextView message;
		public ImageView senderPic;

	}

    public void downloadAvatar(String url, ImageView senderPic) {
        // Shows the smile drawable while loading and on failure, and scales the image to the
        // chat_sender_pic dimension in both width and height.
        Picasso.with(context).load(url).placeholder(R.drawable.smile).error(R.drawable.smile).resizeDimen(R.dimen.chat_sender_pic, R.dimen.chat_sender_pic).into(senderPic);
    }
}
