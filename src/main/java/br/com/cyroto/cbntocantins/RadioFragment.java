/*
 * Shows the main player screen: a scrolling text line, the station name, a logo and background
 * read from image files in internal storage, a share button and a play/stop toggle. A toggle click
 * sends a play or stop request to the player service through the application's shared player
 * intent. The toggle then follows PlayerStatus events posted on the EventBus. The sticky
 * IsBuffering and IsPlaying events decide both what a click asks for and how the toggle is drawn,
 * while calledPlay and calledStop hold off further clicks until the next status event arrives.
 */
package br.com.cyroto.cbntocantins;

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

public class RadioFragment extends Fragment {

    private ToggleButton btnPlayToggle;
    private TextView txtMusica;
    private TextView txtRadio;
    private Animation textoAnimado;

    /**
     * A click sets one of these flags once its request has been sent, and resetButtonLock clears
     * both when any PlayerStatus event arrives; while either is true, toggle clicks do nothing.
     */
    private boolean calledPlay;
    private boolean calledStop;

    public RadioFragment() {
        super();
    }

    /**
     * Unregistering here pairs with the register call in onResume, so status events reach this
     * fragment only while it is resumed and it is never registered twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events posted while the fragment was paused were missed, so the toggle is redrawn from the
     * sticky events right after registering.
     */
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
     * Widget fields and listeners are set only when an activity is attached, and updateButtonState
     * relies on btnPlayToggle being assigned here before onResume runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final RCAppApplication app = RCAppApplication.getInstance();

        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        if (rootView != null) {
            BitmapDrawable background = getLayoutColor();
            Tools.ViewHelper.setBackground(background, rootView.findViewById(R.id.llPlayer));
        }

        if (activity != null) {
            Radio radio = app.getRadioDetails();
            // With no stored details, an empty Radio is created and stored in the application, so
            // the text, the share button and later getRadioDetails callers all work on the same
            // object.
            if (radio == null) {
                radio = new Radio();
                app.putRadioDetails(radio);
            }

            txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
            txtMusica.setText(radio.getTextoRotativo());

            txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

            textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);

            // Posting defers the animation start to the main thread's queue instead of starting it
            // while the view is still being built.
            txtMusica.post(new Runnable() {
                @Override
                public void run() {
                    txtMusica.startAnimation(textoAnimado);
                }
            });

            // Fetches the scrolling text and station name; onUI replaces each label only with a
            // non-empty value, so an empty reply keeps the text taken from the stored Radio above.
            getInformacoesRDS(0);

            btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play_toggle);
            updateButtonState();

            btnPlayToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmarterLog.i("Clicou btnPlayToggle");

                    // The intent is refreshed on every click, even a blocked one; the same
                    // application-owned intent then gets its Play extra and is passed to
                    // startService.
                    app.updatePlayerIntent();
                    // ignore clicks while a play or a stop request is pending
                    if (!calledPlay && !calledStop) {
                        PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

                        // With no sticky IsBuffering or IsPlaying event the player counts as idle,
                        // so the click asks to play; if either event exists, the click asks to
                        // stop with Play false.
                        if (isBuffering == null && isPlaying == null) {
                            app.getPlayerIntent().putExtra("Play", true);
                            Downloader.didAClick("Play", true);
                            calledPlay = true;

                            getActivity().getApplicationContext().startService(app.getPlayerIntent());
                        } else {
                            app.getPlayerIntent().putExtra("Play", false);
                            Downloader.didAClick("Pause", true);
                            calledStop = true;

                            getActivity().getApplicationContext().startService(app.getPlayerIntent());
                        }

                    }
                }

            });

            String urlImg = getActivity().getFilesDir().getPath() + "/logo.png";
            Bitmap img = BitmapFactory.decodeFile(urlImg);
            if (img != null) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.ivLogo);
                imageView.setImageBitmap(img);
            }

            Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
            // The share text is read from this Radio when the button is clicked, not when the
            // listener is set.
            final Radio finalRadio = radio;
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, finalRadio.getTextoCompartilhamento());
                    startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));

                }
            });
        }

        return rootView;
    }

    /**
     * Returns a drawable made from cor_app.png in internal storage, or null when that file is
     * absent or cannot be decoded.
     */
    private BitmapDrawable getLayoutColor() {
        String urlImg = getActivity().getFilesDir().getPath() + "/cor_app.png";
        Bitmap img = BitmapFactory.decodeFile(urlImg);
        BitmapDrawable bd = null;

        if (img != null) {
            SmarterLog.i("HAS COLOR TO CHANGE: " + (img != null));
            bd = new BitmapDrawable(getResources(), img);
        }

        return bd;
    }

    /**
     * Starts an InformacoesRodape request with the given whatToShow value and applies the result
     * in onUI.
     */
    public void getInformacoesRDS(int whatToShow){
        new Downloader.InformacoesRodape(whatToShow){
            @Override
            public void onUI(String textoRotativo, String nome) {
                if (textoRotativo.compareTo("") != 0)
                    txtMusica.setText(textoRotativo);

                if (nome.compareTo("") != 0)
                    txtRadio.setText(nome);
            }
        }.run(getActivity());
    }

    private void resetButtonLock() {
        calledPlay = false;
        calledStop = false;
    }

    /**
     * The toggle is checked when either sticky event exists and unchecked when both are null;
     * btnPlayToggle must already be assigned.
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
     * IsPlaying and IsBuffering both show the toggle as checked and IsGone shows it unchecked;
     * each handler also clears the click lock, so any status reply lets the next click through.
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
     * A full state report is mapped the same way: buffering or playing gives checked, and anything
     * else gives unchecked.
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
