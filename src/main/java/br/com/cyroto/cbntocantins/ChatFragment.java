/*
 * Shows a chat list and sends, loads and polls chat messages through Downloader, each call on a
 * new background thread with the current user's email. When the view is created, the list is
 * filled once. Then a runnable on a main-thread Handler starts a refresh thread and posts itself
 * again every 5000 ms, until onDestroyView removes it. The send button clears the field and sends
 * any non-empty text, and a failed send shows a Toast. A SmallPlayerFragment is added as a child
 * only on first creation.
 */
package br.com.cyroto.cbntocantins;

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
	/**
	 * Shared by the list view and every Downloader call in this fragment. A new one is made on
	 * each onCreateView.
	 */
	private ChatAdapter adapter;
	private Handler handler;
	private Runnable updateRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container,
				false);

		// gets the listview
		adapter = new ChatAdapter(getActivity(), new ArrayList<>());
		ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setAdapter(adapter);

		final EditText messageArea = (EditText) rootView
				.findViewById(R.id.chat_message_field);
		final ImageButton sendChat = (ImageButton) rootView
				.findViewById(R.id.btn_chat_send);

		sendChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String message = messageArea.getText().toString();
				// Only the exactly empty string is skipped, so text made only of spaces is still
				// sent.
				if (message.compareTo("") != 0) {
					// The field is cleared before the send starts, so after a failure the typed
					// text is gone and must be entered again.
					messageArea.setText("");
					// The send runs off the UI thread. The failure Toast is posted back with
					// runOnUiThread because Toast must be shown from the main thread, through the
					// activity of the click: the chat may be left before the send ends.
					final Activity activity = getActivity();
					new Thread() {
						public void run() {
							boolean sucesso = Downloader.sendChatMessage(
									getActivity(), adapter, RCAppApplication
											.getInstance().getUserDetails()
											.getEmail(), message);
							if (!sucesso) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												activity,
												"Não foi possível enviar, tente novamente.",
												Toast.LENGTH_SHORT).show();
									}
								});
								Log.i(LOG_TAG,
										"Mensagem não enviada com sucesso");
							}
						}
					}.start();
				}
			}

		});

		// Initial load of the messages, run once per view creation and apart from the polling
		// below.
		new Thread() {
			public void run() {
				Downloader.downloadChatMessages(getActivity(), adapter,
						RCAppApplication.getInstance().getUserDetails()
								.getEmail());
			}
		}.start();

		// Created on the main thread inside onCreateView, so the runnable below and its reposting
		// run on the main looper.
		handler = new Handler();
		updateRunnable = new Runnable() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						Log.i(LOG_TAG, "Updating chat messages");
						Downloader.updateChatMessages(getActivity(), adapter,
								RCAppApplication.getInstance().getUserDetails()
										.getEmail());
					}
				}.start();
				// The next tick is scheduled right after the worker starts, without waiting for it
				// to finish, so the period stays 5000 ms however long a download takes.
				handler.postDelayed(this, 5000);
			}

		};

		// The first refresh runs at the next turn of the main loop, at the same time as the
		// initial load thread.
		handler.post(updateRunnable);

		// After a restore, the child fragment manager brings the player back itself, so adding it
		// again would create a second one.
		if (savedInstanceState == null) {
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
					.commit();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Ends the polling chain. Without it, the runnable would keep reposting itself and
		// starting threads after the view is gone.
		handler.removeCallbacks(updateRunnable);
		super.onDestroyView();
	}

}
