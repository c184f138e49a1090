/*
 * Shows a compact footer player with a play/pause toggle and the current programme name. The
 * toggle mirrors player status from EventBus. It reads the sticky IsBuffering/IsPlaying events on
 * resume and updates from the onEventMainThread handlers while registered between onResume and
 * onPause. A click starts the player service with "Play" set to false when the stream is active
 * and to true otherwise. It then sets a lock flag that blocks further clicks until any status
 * event clears it.
 */
package br.com.cyroto.radiod2fm;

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

    private TextView txtRadio;
    private ToggleButton btnPlayToggle;
    /**
     * Set by the play and pause clicks and cleared by every status event. The click handler returns
     * early while either is set.
     */
    private boolean calledPlay, calledStop;

    /**
     * Public no-argument constructor, so the fragment can be re-created by the framework.
     */
    public SmallPlayerFragment() {
    }

    public void onPause() {
        super.onPause();
        // Status events sent while paused are missed, and onResume compensates by reading the
        // sticky state.
        EventBus.getDefault().unregister(this);
    }

    public void onResume() {
        super.onResume();
        // register does not replay sticky events, hence the direct read in updateButtonState.
        EventBus.getDefault().register(this);
        updateButtonState();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.player_footer, container, false);
        if (rootView != null)
            Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));
        if (getActivity() != null) {
            // The application context is captured once and later starts the player service from
            // the click handler.
            final Context appContext = getActivity().getApplicationContext();
            btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
            updateButtonState();
            // Logs the radio object extra currently carried by the shared player intent.
            SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));
            btnPlayToggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SmarterLog.i("Clicou btnPlayToggle");
                    // Refreshes the shared player intent before the "Play" extra is set on it.
                    RCAppApplication.getInstance().updatePlayerIntent();
                    // Clicks are ignored while an earlier play or pause request still awaits its
                    // status event.
                    if (!calledPlay && !calledStop) {
                        PlayerStatus.IsBuffering buffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
                        // For example, a sticky IsPlaying present sends "Play" false and sets
                        // calledStop. With neither event present it sends "Play" true and sets
                        // calledPlay.
                        if (buffering != null || isPlaying != null) {
                            Downloader.didAClick("Pause", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
                            calledStop = true;
                            appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
                        } else {
                            Downloader.didAClick("Play", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
                            calledPlay = true;
                            appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
                        }
                    }
                }
            });
            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
            // Fills txtRadio with the current programme name once the footer information download
            // returns.
            getNomeProgramaAtual();
        }
        return rootView;
    }

    public void getNomeProgramaAtual() {
        // Requests footer information with 1, and only nomePrograma is used. An empty name leaves
        // txtRadio unchanged.
        new Downloader.InformacoesRodape(1) {
            public void onUI(String nomeMusica, String nomePrograma) {
                SmarterLog.i("Nome do programa é: " + nomePrograma);
                if (nomePrograma.compareTo("") != 0) {
                    txtRadio.setText(nomePrograma);
                }
            }
        }.run(getActivity());
    }

    /**
     * Clears both click locks. Every status handler calls it.
     */
    private void resetButtonLock() {
        calledPlay = false;
        calledStop = false;
    }

    /**
     * Checked when a sticky IsBuffering or IsPlaying event exists, unchecked when both are
     * missing.
     */
    private void updateButtonState() {
        PlayerStatus.IsBuffering buffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
        if (buffering == null && isPlaying == null) {
            btnPlayToggle.setChecked(false);
        } else {
            btnPlayToggle.setChecked(true);
        }
    }

    /**
     * Called on the main thread, so the toggle can be changed directly.
     */
    public void onEventMainThread(PlayerStatus.IsPlaying event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsBuffering event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    /**
     * The player is gone, so the toggle is unchecked.
     */
    public void onEventMainThread(PlayerStatus.IsGone event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

    /**
     * Follows the event's own buffering and playing flags rather than the sticky events.
     */
    public void onEventMainThread(PlayerStatus.ActualState event) {
        SmarterLog.i("Event");
        if (event.isBuffering() || event.isPlaying()) {
            btnPlayToggle.setChecked(true);
        } else {
            btnPlayToggle.setChecked(false);
        }
        resetButtonLock();
    }
}
