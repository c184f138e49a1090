/*
 * Shows the chat screen: a message list backed by a ChatAdapter, a text field with a send button,
 * and a small player in a child container. The one adapter is handed to three kinds of background
 * thread started from onCreateView: one initial download, one per send, and one started on each
 * tick of a Handler loop that re-posts itself every 5 seconds. onDestroyView removes the pending
 * loop callback, so new polls start only while the view exists. Threads already running are left
 * to finish.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.util.ArrayList;

public class ChatFragment extends Fragment {
	
	private static final String LOG_TAG = "RCAppMundoChat";
	private ChatAdapter adapter;
	/**
	 * The handler and the runnable are kept in fields so onDestroyView can cancel the same
	 * runnable that was posted.
	 */
	private Handler handler;
	private Runnable updateRunnable;
	
	public ChatFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chat, container,
				false);
		// The list starts empty and this adapter instance is what each Downloader call below
		// receives.
		adapter = new ChatAdapter(getActivity(), new ArrayList<>());
		ListView lv = (ListView) rootView.findViewById(R.id.list_view);
		lv.setAdapter(adapter);
		
		final EditText messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);
		
		ImageButton sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);
		
		sendChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String message = messageArea.getText().toString();
				// Empty text is skipped. The field is cleared before the thread starts, so on a
				// failed send the text is gone and only the toast tells the user.
				if(message.compareTo("") != 0) {
					messageArea.setText("");
					// The network call runs off the UI thread. The toast goes through the activity of
					// the click: the chat may be left before the send ends.
					final Activity activity = getActivity();
					new Thread() {
						@Override
						public void run() {
							boolean sucesso = Downloader.sendChatMessage(getActivity(), adapter,
									RCAppApplication.getInstance().getUserDetails().getEmail(), message);
							if (!sucesso) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "Não foi possível enviar, tente novamente.", Toast.LENGTH_SHORT).show();
									}
								});
								Log.i(LOG_TAG, "Mensagem não enviada com sucesso");
							}
						}
					}.start();
				}
			}
		});
		
		new Thread() {
			@Override
			public void run() {
				Downloader.downloadChatMessages(getActivity(), adapter, RCAppApplication.getInstance().getUserDetails().getEmail());
			}
		}.start();
		
		handler = new Handler();
		updateRunnable = new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						Log.i(LOG_TAG, "Updating chat messages");
						Downloader.updateChatMessages(getActivity(), adapter, RCAppApplication.getInstance().getUserDetails().getEmail());
					}
				}.start();
				// Re-posting from inside run makes a 5000 ms loop. Each tick only starts a thread,
				// so a slow update does not delay the next tick, and two updates can run at once.
				handler.postDelayed(this, 5000);
			}
		};
		// The first poll is posted at once rather than after 5 seconds.
		handler.post(updateRunnable);
		
		// On re-creation the child fragment manager restores the existing small player, and adding
		// another would give two.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
				.add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
				.commit();
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Without this the Handler would keep re-posting the runnable after the view is gone.
		handler.removeCallbacks(updateRunnable);
		super.onDestroyView();
	}
}
