/*
 * Compact footer player with the same toggle logic as RadioFragment. Sticky PlayerStatus events
 * decide whether a click sends the shared player intent with Play true or false. The calledPlay
 * and calledStop flags drop further clicks until the next player event. The fragment listens to
 * EventBus only between onResume and onPause, re-syncs the toggle on resume, and shows the lower
 * footer string from Downloader.InformacoesRodape in txtRadio. ScheduleFragment adds it as a child
 * fragment.
 */
package br.com.cyroto.rcappmundo.alvorada;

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
    private boolean calledPlay;
    private boolean calledStop;
    /**
     * Assigned in onCreateView only when an activity is attached; updateButtonState and the event
     * handlers rely on it being set.
     */
    private ToggleButton btnPlayToggle;

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are not delivered here; onResume makes up for that by reading
        // the sticky events.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.player_footer, container, false);

        if (rootView != null) {
            Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));
        }

        if (getActivity() != null) {
            // The application context is captured once and used for startService, so the click
            // listener doesn't call getActivity().
            final Context appContext = getActivity().getApplicationContext();

            // Iniciando Radio Player
            btnPlayToggle = (ToggleButton) rootView
                    .findViewById(R.id.btn_play);
            updateButtonState();

            SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));

            btnPlayToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmarterLog.i("Clicou btnPlayToggle");
                    // The application's player intent is refreshed before any extra is put on it.
                    RCAppApplication.getInstance().updatePlayerIntent();
                    // A click is ignored while a play or a pause request is pending.
                    // Any player event resets both flags.
                    if (!calledPlay && !calledStop) {
                        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
                        // With neither sticky event present the player is idle and the click asks
                        // to play; otherwise it asks to pause.
                        if (isBuffering == null && isPlaying == null) {
                            Downloader.didAClick("Play", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
                            // Locks out further clicks until an event handler calls
                            // resetButtonLock.
                            calledPlay = true;
                            appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
                        } else {
                            Downloader.didAClick("Pause", true);
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
                            calledStop = true;
                            appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
                        }
                    }
                }
            });

            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
            // The programme name is fetched once per view creation; player events don't refresh
            // it.
            getNomeProgramaAtual();
        }

        return rootView;
    }

    /**
     * Requests footer text with selector 1 and keeps only the lower string; an empty lower string
     * leaves the label unchanged.
     */
    public void getNomeProgramaAtual() {
        new Downloader.InformacoesRodape(1) {

            @Override
            public void onUI(String upperText, String lowerText) {

                SmarterLog.i("Nome do programa é: " + lowerText);

                if (lowerText.compareTo("") != 0) {
                    txtRadio.setText(lowerText);
                }

            }
        }.run(getActivity());
    }

    private void resetButtonLock() {
        this.calledPlay = false;
        this.calledStop = false;
    }

    /**
     * Checks the toggle when a sticky IsBuffering or IsPlaying event exists, and unchecks it when
     * both are absent.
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
     * EventBus calls this on the main thread; playing and buffering both show as checked, and
     * every handler unlocks clicks.
     */
    public void onEventMainThread(PlayerStatus.IsPlaying isPlaying) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    public void onEventMainThread(PlayerStatus.IsBuffering isBuffering) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(true);
        resetButtonLock();
    }

    /**
     * IsGone unchecks the toggle.
     */
    public void onEventMainThread(PlayerStatus.IsGone isGone) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

    /**
     * Buffering or playing counts as active, the same rule updateButtonState applies to sticky
     * events.
     */
    public void onEventMainThread(PlayerStatus.ActualState actualState) {
        SmarterLog.i("Event");
        if (actualState.isBuffering() || actualState.isPlaying()) {
            btnPlayToggle.setChecked(true);
        } else {
            btnPlayToggle.setChecked(false);
        }
        resetButtonLock();
    }

}
