/*
 * Shows the chat screen: a list backed by ChatAdapter that Downloader fills from worker threads,
 * plus a text field and button to send messages. When the view is created it loads recent messages
 * once. A main-thread Handler then polls for updates every 5 seconds, and onDestroyView stops the
 * polling. The send button posts non-empty text on its own thread and shows a toast if that fails.
 * A small player is embedded as a child fragment.
 */
package br.com.cyroto.radiod2fm;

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

	private ChatAdapter adapter;
	private Handler handler;
	private Runnable updateRunnable;

	private static final String LOG_TAG = "RCAppMundoChat";

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public ChatFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

		ListView listView;
		EditText messageArea;
		ImageButton sendChat;

		listView = (ListView) rootView.findViewById(R.id.list_view);
		// Starts empty; the Downloader calls below receive the adapter and fill it.
		adapter = new ChatAdapter(getActivity(), new ArrayList<>());
		listView.setAdapter(adapter);

		messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);
		sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);

		sendChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = messageArea.getText().toString();
				// Only an exactly empty string is skipped; whitespace-only text is still sent.
				if (message.compareTo("") != 0) {
					// The field is cleared before the send finishes, so a failed message has to be
					// typed again.
					messageArea.setText("");
					// Network work stays off the main thread. The failure toast is posted back
					// through runOnUiThread of the click's activity: the chat may be left before
					// the send ends.
					final Activity activity = getActivity();
					Thread t = new Thread() {
						@Override
						public void run() {
							boolean sucesso = Downloader.sendChatMessage(getActivity(), adapter,
									RCAppApplication.getInstance().getUserDetails().getEmail(), message);
							if (!sucesso) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "Não foi possível enviar, tente novamente.",
												Toast.LENGTH_SHORT).show();
									}
								});
								Log.i(LOG_TAG, "Mensagem não enviada com sucesso");
							}
						}
					};
					t.start();
				}
			}
		});

		// Now download the most recent chat messages
		Thread t = new Thread() {
			@Override
			public void run() {
				Downloader.downloadChatMessages(getActivity(), adapter, RCAppApplication.getInstance().getUserDetails().getEmail());
			}
		};
		t.start();

		// setup the update runnable
		handler = new Handler();
		// The Handler was created on the main thread in onCreateView, so this runnable runs on the
		// UI looper. Each poll starts a new thread and reschedules at once without waiting for it,
		// so a slow update can still be running when the next begins.
		updateRunnable = new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						Log.i(LOG_TAG, "Updating chat messages");
						Downloader.updateChatMessages(getActivity(), adapter, RCAppApplication.getInstance()
								.getUserDetails().getEmail());
					}
				}.start();
				// reschedule for 5 seconds from now
				handler.postDelayed(this, 5000);
			}
		};
		// start it immediately
		handler.post(updateRunnable);

		// After a recreation the child fragment manager restores the player itself; adding it
		// again would give a second copy.
		if (savedInstanceState == null)
			getChildFragmentManager().beginTransaction()
					.add(R.id.small_player_container, new SmallPlayerFragment(), "small_player").commit();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// stop chat updates
		handler.removeCallbacks(updateRunnable);
		super.onDestroyView();
	}
}
