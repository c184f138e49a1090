/*
 * Shows a chat screen: a list backed by ChatAdapter, a text field with a send button, and a small
 * player child fragment. Downloader calls fill the adapter, each on a new background thread. One
 * loads the history when the view is built, a Handler repeats an update every five seconds, and
 * each tap on send posts one message. The Handler loop starts in onCreateView and stops in
 * onDestroyView, so the two must stay paired.
 */
package br.com.cyroto.tradicao;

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

public class ChatFragment extends Fragment
{
    private static final String LOG_TAG = "RCAppMundoChat";

    /**
     * Shared by the history load, the periodic updates and every send; a new one is made each time
     * the view is built.
     */
    private ChatAdapter adapter;
    private Handler handler;
    private Runnable updateRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        adapter = new ChatAdapter(getActivity(), new ArrayList<>());

        // Set the list view adapter
        final ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        // send button listener
        final EditText messageArea = (EditText) rootView.findViewById(R.id.chat_message_field);
        ImageButton sendChat = (ImageButton) rootView.findViewById(R.id.btn_chat_send);
        sendChat.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final String message = messageArea.getText().toString();
                // Only an empty field is skipped; any other text, even spaces alone, is sent.
                if (message.compareTo("") != 0)
                {
                    // The field is cleared before the network call, so from here on the text lives
                    // only in message.
                    messageArea.setText("");
                    // The activity of the click: the chat may be left before the send ends.
                    final Activity activity = getActivity();
                    new Thread()
                    {
                        public void run()
                        {
                            boolean sucesso = Downloader.sendChatMessage(getActivity(), adapter,
                                    RCAppApplication.getInstance()
                                    .getUserDetails().getEmail(), message);
                            if (!sucesso) {
                                // The toast is posted through runOnUiThread because UI calls must
                                // happen on the main thread, not on this worker thread.
                                activity.runOnUiThread(new Runnable() {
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

        new Thread()
        {
            @Override
            public void run()
            {
                // Load chat history
                Downloader.downloadChatMessages(getActivity(), adapter,
                        RCAppApplication.getInstance()
                        .getUserDetails().getEmail());
            }
        }.start();

        handler = new Handler();
        // Each run starts one background update and then posts itself again 5000 ms later, so a
        // slow update does not delay the next one and two updates can overlap.
        updateRunnable = new Runnable()
        {
            public void run()
            {
                new Thread()
                {
                    public void run()
                    {
                        // Updates chat messages
                        Log.i(LOG_TAG, "Updating chat messages");
                        Downloader.updateChatMessages(getActivity(), adapter,
                                RCAppApplication.getInstance()
                                .getUserDetails().getEmail());
                    }
                }.start();
                handler.postDelayed(this, 5000);
            }
        };
        // post runs the first update at once rather than after five seconds.
        handler.post(updateRunnable);

        // mini player
        if (savedInstanceState == null)
        {
            // Only on a fresh start; after a restore the child fragment manager brings the small
            // player back, and adding it again would create a second one.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.small_player_container, new SmallPlayerFragment(), "small_player").commit();
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Stops the repeating post so no new updates start once the view is gone; threads already
        // started still run to the end.
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
    }
}
