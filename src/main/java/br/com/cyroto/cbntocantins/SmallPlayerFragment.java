/*
 * Shows a compact player bar with a play/stop toggle and the current programme name, and
 * ScheduleFragment embeds it. Click handling matches the main player. The application's shared
 * player intent is refreshed, given a Play extra chosen from the sticky IsBuffering and IsPlaying
 * events, and passed to startService. calledPlay and calledStop then block further clicks until a
 * PlayerStatus event arrives on the EventBus. The fragment is registered from onResume until
 * onPause, and the toggle is redrawn from the sticky events on each resume.
 */
package br.com.cyroto.cbntocantins;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

public class SmallPlayerFragment extends Fragment {

    private ToggleButton btnPlayToggle;
    private TextView txtRadio;
    /**
     * These flags form the click lock: one is set when a request is sent, and every status event
     * handler clears both.
     */
    private boolean calledPlay;
    private boolean calledStop;

    public SmallPlayerFragment() {
        super();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        updateButtonState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Widgets and listeners are set only when an activity is attached, and btnPlayToggle must be
     * assigned here before onResume calls updateButtonState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RCAppApplication app = RCAppApplication.getInstance();

        View rootView = inflater.inflate(R.layout.player_footer, container, false);

        if (rootView != null) {
            Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));
        }

        if (getActivity() != null) {
            // The application context is captured once, and the click listener uses it to start
            // the service.
            final Context appContext = getActivity().getApplicationContext();

            btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
            updateButtonState();

            SmarterLog.i("Intent with: " + app.getPlayerIntent().getStringExtra("RadioObj"));

            btnPlayToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmarterLog.i("Clicou btnPlayToggle");
                    RCAppApplication app = RCAppApplication.getInstance();

                    app.updatePlayerIntent();
                    // ignore clicks while a play or a stop request is pending
                    if (!calledPlay && !calledStop) {
                        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

                        // If both sticky events are absent the player counts as idle, so the click
                        // asks to play; otherwise it asks to stop with Play false.
                        if (isBuffering == null && isPlaying == null) {
                            Downloader.didAClick("Play", true);
                            app.getPlayerIntent().putExtra("Play", true);
                            calledPlay = true;

                            appContext.startService(app.getPlayerIntent());
                        } else {
                            Downloader.didAClick("Pause", true);
                            app.getPlayerIntent().putExtra("Play", false);
                            calledStop = true;

                            appContext.startService(app.getPlayerIntent());

                        }
                    }
                }

            });

            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

            getNomeProgramaAtual();
        }

        return rootView;
    }

    /**
     * Requests footer info with whatToShow 1 and uses only the programme name; an empty name
     * leaves the label unchanged, and the scrolling text is ignored.
     */
    public void getNomeProgramaAtual(){
        new Downloader.InformacoesRodape(1){
            @Override
            public void onUI(String textoRotativo, String nomePrograma) {

                SmarterLog.i("Nome do programa é: "+nomePrograma);
                if(nomePrograma.compareTo("") != 0)
                    txtRadio.setText(nomePrograma);
            }
        }.run(getActivity());
    }

    private void resetButtonLock() {
        calledPlay = false;
        calledStop = false;
    }

    /**
     * The toggle is checked when either sticky event is present and unchecked when both are null.
     */
    private void updateButtonState() {
        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
        if (isBuffering == null && isPlaying == null) {
            btnPlayToggle.setChecked(false);
        } else {
            btnPlayToggle.setChecked(true);
        }
    }

    /**
     * Playing and buffering both show the toggle as checked and IsGone shows it unchecked; every
     * handler releases the click lock.
     */
    public void onEventMainThread(PlayerStatus.IsPlaying status) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsBuffering status) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsGone status) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

    /**
     * If the reported state is buffering or playing the toggle is checked, and anything else
     * leaves it unchecked.
     */
    public void onEventMainThread(PlayerStatus.ActualState status) {
        SmarterLog.i("Event");
        if (status.isBuffering() || status.isPlaying()) {
            btnPlayToggle.setChecked(true);
        } else {
            btnPlayToggle.setChecked(false);
        }
        resetButtonLock();
    }

}
