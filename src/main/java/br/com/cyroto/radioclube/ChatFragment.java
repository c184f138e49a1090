/*
 * Runs the chat screen as a list backed by ChatAdapter, which Downloader fills and updates from
 * worker threads using the signed-in user's email. Sending clears the field, calls sendChatMessage
 * off the main thread and shows a toast if it returns false. After one full download, a Handler on
 * the main thread starts updateChatMessages every five seconds until onDestroyView removes the
 * callback.
 */
package br.com.cyroto.radioclube;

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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.fragment_chat, container, false);

		adapter = new ChatAdapter(getActivity(), new ArrayList<>());
		
		ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setAdapter(adapter);

		final EditText messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);
		ImageButton sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);
		sendChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String message = messageArea.getText().toString();
				// Empty text is skipped. Clearing the field first means a second tap before the
				// send ends finds an empty field and sends nothing.
				if( message.compareTo("") != 0 ){
					messageArea.setText("");
					// The activity of the click: the chat may be left before the send ends.
					final Activity activity = getActivity();
					new Thread(){
						public void run(){
							boolean sucesso= Downloader.sendChatMessage(getActivity(),  adapter, 
									RCAppApplication.getInstance().getUserDetails().getEmail(),
									message );
							if( !sucesso ){
								// The toast goes through runOnUiThread because this code runs on
								// the worker thread.
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast toast = Toast.makeText(activity,"Não foi possível enviar, tente novamente.",Toast.LENGTH_SHORT);
										toast.show();
									}
								});
								Log.i(LOG_TAG,"Mensagem não enviada com sucesso");
							}
						}
					}.start();
				}
			}
		});
		
		// One full download per created view, run off the main thread like every Downloader call
		// here.
		new Thread(){
			public void run(){
				Downloader.downloadChatMessages(getActivity(),  adapter, 
						RCAppApplication.getInstance().getUserDetails().getEmail());
			}
		}.start();
		
		// The Handler belongs to the main thread, so updateRunnable runs there. It starts a worker
		// for updateChatMessages, then reposts itself 5000 ms later without waiting for that
		// worker, giving runs at 0 s, 5 s, 10 s and so on.
		handler = new Handler();
		updateRunnable = new Runnable(){
			public void run(){
				new Thread(){
					public void run(){
						Log.i(LOG_TAG,"Updating chat messages");
						Downloader.updateChatMessages(getActivity(),  adapter, 
								RCAppApplication.getInstance().getUserDetails().getEmail());
					}
				}.start();					
				handler.postDelayed(this, 5000);  
			}
		};
			
		handler.post(updateRunnable);
		
        // On recreation the child fragment manager restores the small player itself, and adding it
        // again would put a second one in the container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
            	.add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
                .commit();
        }
		
		return rootView;
	}

    @Override
    public void onDestroyView() {
        // Stops the repost chain; without this the five-second loop would keep starting workers
        // after the view is gone. Workers already started still finish.
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
    }
}
