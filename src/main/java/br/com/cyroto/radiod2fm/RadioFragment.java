/*
 * Builds the main player screen: a background image, the scrolling song text, the station logo, a
 * play/pause toggle and a share button. The toggle's checked state follows the player status
 * events on EventBus. It is read from the sticky IsBuffering/IsPlaying events on resume and set by
 * the onEventMainThread handlers while the fragment is registered. A click sends the shared player
 * intent to a service with a "Play" extra of false when either sticky event exists, and true
 * otherwise. It then locks further clicks until some status event comes back.
 */
package br.com.cyroto.radiod2fm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

/**
 * Rádio
 * -----------------------
 * Botão
 * Texto rotativo
 * Logo
 * Botão de compartilhamento
 * Alteração de cor do layout
 */
public class RadioFragment extends Fragment {

    /**
     * Assigned in onCreateView only when an activity is attached. The RDS callback and the event
     * handlers use them afterwards.
     */
    private TextView txtMusica, txtRadio;
    private ToggleButton btnPlayToggle;
    /**
     * Loaded from R.anim.animationfile and started on txtMusica once the view's queue runs the
     * posted Runnable.
     */
    private Animation textoAnimado;
    /**
     * Set by the play button's click and cleared by every player status event. The click handler
     * returns early while either is set.
     */
    private boolean calledPlay, calledStop;

    public void onPause() {
        super.onPause();
        // Events posted while paused are not delivered here, which is why onResume re-reads the
        // sticky state.
        EventBus.getDefault().unregister(this);
    }

    public void onResume() {
        super.onResume();

        // A plain register does not replay sticky events, so updateButtonState reads them directly
        // right after.
        EventBus.getDefault().register(this);

        updateButtonState();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Activity act = getActivity();
        RCAppApplication app = RCAppApplication.getInstance();
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.activity_main, container, false);
        if (rootView != null) {
            BitmapDrawable bitmapDrawable = getLayoutColor();
            // bitmapDrawable is null when cor_app.png is absent or cannot be decoded.
            Tools.ViewHelper.setBackground(bitmapDrawable, rootView.findViewById(R.id.llPlayer));
        }
        if (act != null) {
            Radio radio = app.getRadioDetails();
            // Stores an empty Radio in the application when none is loaded, so this screen and
            // later readers of getRadioDetails get the same object.
            if (radio == null) {
                radio = new Radio();
                app.putRadioDetails(radio);
            }
            txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
            txtMusica.setText(radio.getTextoRotativo());
            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
            textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);
            // Deferred through post so the animation starts from the view's message queue, after
            // onCreateView has returned the view.
            txtMusica.post(new Runnable() {
                public void run() {
                    txtMusica.startAnimation(textoAnimado);
                }
            });
            // Fills txtMusica and txtRadio from the footer information download through the onUI
            // callback below.
            getInformacoesRDS(0);
            btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play_toggle);
            // Sets the initial checked state from the sticky events before the click listener is
            // attached.
            updateButtonState();
            btnPlayToggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SmarterLog.i("Clicou btnPlayToggle");
                    // The shared intent is refreshed before its "Play" extra is written and it is
                    // sent.
                    RCAppApplication.getInstance().updatePlayerIntent();
                    // While a previous click still waits for its status event, further clicks are
                    // ignored. For example, after a Play click sets calledPlay, taps do nothing
                    // until IsBuffering, IsPlaying, IsGone or ActualState arrives.
                    if (!calledPlay && !calledStop) {
                        PlayerStatus.IsBuffering buffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
                        // Any sticky buffering or playing event means the stream is active, so
                        // this click pauses it. With neither present, the else branch requests
                        // playback.
                        if (buffering != null || isPlaying != null) {
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
                            Downloader.didAClick("Pause", true);
                            calledStop = true;
                            // Started through the application context with the same intent object
                            // held by RCAppApplication.
                            getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
                        } else {
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
                            Downloader.didAClick("Play", true);
                            calledPlay = true;
                            getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
                        }
                    }
                }
            });
            // The logo is read from the app's files directory. If decoding fails, the layout's own
            // image stays.
            String urlImg = getActivity().getFilesDir().getPath() + "/logo.png";
            Bitmap bitmap = BitmapFactory.decodeFile(urlImg);
            if (bitmap != null) {
                ImageView imgLogo = (ImageView) rootView.findViewById(R.id.ivLogo);
                imgLogo.setImageBitmap(bitmap);
            }
            Button compartilhar = (Button) rootView.findViewById(R.id.btn_share);
            // Final copy so the anonymous share listener can capture the radio chosen above.
            final Radio finalRadio = radio;
            compartilhar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, finalRadio.getTextoCompartilhamento());
                    // Wraps the plain-text send intent in a chooser titled "Compartilhar"
                    // containing the radio's share text.
                    startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
                }
            });
        }
        return rootView;
    }

    /**
     * Returns a drawable of cor_app.png from the files directory, or null when the file cannot be
     * decoded.
     */
    private BitmapDrawable getLayoutColor() {
        //Recuperar a cor da activity
        String urlImg = getActivity().getFilesDir().getPath() + "/cor_app.png";
        Bitmap bm = BitmapFactory.decodeFile(urlImg);
        BitmapDrawable bd = null;
        if (bm != null) {
            SmarterLog.i("HAS COLOR TO CHANGE: " + (bm != null));
            bd = new BitmapDrawable(getResources(), bm);
        }
        return bd;
    }

    /**
     * Each name overwrites its TextView only when it is non-empty. For example, an empty
     * nomeMusica keeps the rotating text set in onCreateView.
     */
    public void getInformacoesRDS(int whatToShow) {
        new Downloader.InformacoesRodape(whatToShow) {
            public void onUI(String nomeMusica, String nomePrograma) {
                if (nomeMusica.compareTo("") != 0) {
                    txtMusica.setText(nomeMusica);
                }
                if (nomePrograma.compareTo("") != 0) {
                    txtRadio.setText(nomePrograma);
                }
            }
        }.run(getActivity());

    }

    /**
     * Releases the click lock. Each status event handler calls it.
     */
    private void resetButtonLock() {
        calledPlay = false;
        calledStop = false;
    }

    /**
     * The toggle is checked when a sticky IsBuffering or IsPlaying event exists, and unchecked
     * when both are absent.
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
     * Delivered on the main thread because of the onEventMainThread name, so the view can be
     * touched directly.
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
     * The player reports it is gone, so the toggle shows stopped.
     */
    public void onEventMainThread(PlayerStatus.IsGone event) {
        SmarterLog.i("Event");
        btnPlayToggle.setChecked(false);
        resetButtonLock();
    }

    /**
     * Uses the event's own flags instead of the sticky events. Buffering or playing checks the
     * toggle.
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
