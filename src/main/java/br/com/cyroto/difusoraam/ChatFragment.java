/*
 * Shows a chat list and sends, loads and polls messages through Downloader on background threads,
 * all of which feed one ChatAdapter. onCreateView builds the adapter first, because the send
 * button, the first download and the polling all use it. A Handler reposts a runnable every 5000
 * ms, and each run starts a new update thread; onDestroyView removes that runnable, so polling
 * stops with the view. Every request carries the user's email from RCAppApplication.
 */
package br.com.cyroto.difusoraam;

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
	 * The adapter is created again on each onCreateView, and background threads write into it
	 * through Downloader.
	 */
	private ChatAdapter adapter;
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
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		
		adapter = new ChatAdapter(
				getActivity(),
				new ArrayList<>());
		
		ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		
		final EditText messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);
		ImageButton sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);
		sendChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String message = messageArea.getText().toString();
				
				// Only an exactly empty text is dropped, so a message made only of spaces is still
				// sent.
				if(message.compareTo("") == 0)
					return;
				
				// The field is cleared before the send starts, so if the send fails the text is
				// not put back and only the toast is shown.
				messageArea.setText("");
				
				// The send runs off the UI thread, so the failure toast has to be posted back with
				// runOnUiThread, through the activity of the click: the chat may be left before
				// the send ends.
				final Activity activity = getActivity();
				Thread t = new Thread() {
					public void run() {
						boolean sucesso = Downloader.sendChatMessage(
								getActivity(),
								adapter,
								RCAppApplication.getInstance().getUserDetails().getEmail(),
								message);
						
						if(!sucesso) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(
											activity,
											"Não foi possível enviar, tente novamente.",
											Toast.LENGTH_SHORT).show();
								}
							});
							
							Log.i(LOG_TAG, "Mensagem não enviada com sucesso");
						}
					}
				};
				
				t.start();
			}
		});
		
		// The first full load runs once for each created view; after it, the polling runnable only
		// asks for updates.
		Thread thread = new Thread() {
			public void run() {
				Downloader.downloadChatMessages(
						getActivity(),
						adapter,
						RCAppApplication.getInstance().getUserDetails().getEmail());
			}
		};
		
		thread.start();
		
		// The no-argument Handler binds to the looper of the thread that calls onCreateView, which
		// is the UI thread, so the runnable below runs there and passes the network work to new
		// threads.
		handler = new Handler();
		
		// Refreshes the chat messages every 5 seconds
		updateRunnable = new Runnable() {
			public void run() {
				Thread t = new Thread() {
					public void run() {
						Log.i(LOG_TAG, "Updating chat messages");
						Downloader.updateChatMessages(
								getActivity(), 
								adapter,
								RCAppApplication.getInstance().getUserDetails().getEmail());
					}
				};
				t.start();
				
				// The runnable reposts itself, so one post keeps it repeating every 5000 ms until
				// removeCallbacks runs. Each cycle starts a new thread without waiting for the
				// last one, so updates can overlap when a request takes longer than the interval.
				handler.postDelayed(this, 5000);
			}
		};
		
		// The first run is posted with no delay, so one update starts right after the initial
		// download thread.
		handler.post(updateRunnable);
		
		// On a restore the child fragment manager brings the small player back by itself, so
		// adding it again would create a second copy.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
					.commit();
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// This stops future reposts only; an update thread that has already started still runs to
		// its end.
		handler.removeCallbacks(updateRunnable);
		super.onDestroyView();
	}
}
