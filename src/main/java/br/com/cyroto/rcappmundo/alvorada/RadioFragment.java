/*
 * Shows the full player screen: the shared Radio's rotating text with an animation, footer text
 * fetched through Downloader.InformacoesRodape, a logo and a background read from the app's files
 * directory, a share button and a play toggle. A click on the toggle reads sticky PlayerStatus
 * events to decide whether to ask the player service to play or to pause. Either way it sends the
 * application's shared player intent with a boolean Play extra. Player events arrive through
 * EventBus only while the fragment is resumed. Each one sets the toggle's checked state and clears
 * the calledPlay/calledStop lock that holds back repeated clicks.
 */
package br.com.cyroto.rcappmundo.alvorada;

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

	private Animation textoAnimado;

	private TextView txtMusica;
	private TextView txtRadio;
	/**
	 * Assigned in onCreateView only when an activity is attached; updateButtonState and the event
	 * handlers use it without a null check, so that assignment must happen first.
	 */
	private ToggleButton btnPlayToggle;

	private boolean calledPlay;
	private boolean calledStop;

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so the handlers below run only while the fragment
		// is resumed; player changes made meanwhile are seen again through the sticky events read
		// in updateButtonState.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Re-syncs the toggle, since the player may have started or stopped while this fragment
		// was unregistered.
		updateButtonState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final RCAppApplication application = RCAppApplication.getInstance();
		View rootView = inflater.inflate(R.layout.activity_main, container, false);

		if (rootView != null) {
			// getLayoutColor returns null when cor_app.png is absent or can't be decoded.
			BitmapDrawable customColor = getLayoutColor();
			Tools.ViewHelper.setBackground(customColor,
					rootView.findViewById(R.id.llPlayer));
		}

		if (activity != null) {

			// We need to have an object
			Radio radio = application.getRadioDetails();
			if (radio == null) {
				// The blank Radio is stored back into the application, so later getRadioDetails
				// callers get this same object instead of null.
				radio = new Radio();
				application.putRadioDetails(radio);
			}

			// Mostrando música
			txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
			txtMusica.setText(radio.getTextoRotativo());

			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

			// Iniciando animação
			textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);
			// Posting defers startAnimation to the view's message queue, so it runs after
			// onCreateView has returned.
			txtMusica.post(new Runnable() {
				@Override
				public void run() {
					txtMusica.startAnimation(textoAnimado);
				}
			});

			// Buscando informações do RDS
			getInformacoesRDS(0);

			// Iniciando Radio Player
			btnPlayToggle = (ToggleButton) rootView
					.findViewById(R.id.btn_play_toggle);
			// Sets the initial checked state before the click listener is attached.
			updateButtonState();
			btnPlayToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
					RCAppApplication.getInstance().updatePlayerIntent();
					// A click is dropped while a play or a pause request has gone out with no
					// player event since. Every player event clears both flags.
					if ( !calledPlay && !calledStop ) {
						// A sticky IsBuffering or IsPlaying event means the player is active, so
						// the click becomes a pause; with neither present it becomes a play.
						PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
                        PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
                        if ( isBuffering == null && isPlaying == null  ) {
							RCAppApplication application = RCAppApplication.getInstance();
							// One application-held intent carries both requests, refreshed by
							// updatePlayerIntent on every click; only its Play extra differs
							// between them.
							application.getPlayerIntent().putExtra("Play", true);
							Downloader.didAClick("Play", true);
							// Set before startService, so a second click made before any player
							// event arrives is dropped.
							calledPlay = true;
							getActivity().getApplicationContext().startService(application.getPlayerIntent());
						} else {
							RCAppApplication application = RCAppApplication.getInstance();
							application.getPlayerIntent().putExtra("Play", false);
							Downloader.didAClick("Pause", true);
							calledStop = true;
							getActivity().getApplicationContext().startService(application.getPlayerIntent());
						}
					}
				}
			});

			// Buscando logo para mostrar
			String urlImg = getActivity().getFilesDir().getPath() + "/logo.png";
			// decodeFile yields null for a missing or unreadable logo.png, which leaves the
			// layout's own image in place.
			Bitmap logo = BitmapFactory.decodeFile(urlImg);
			if (logo != null) {
				ImageView ivLogo = (ImageView) rootView.findViewById(R.id.ivLogo);
				ivLogo.setImageBitmap(logo);
			}

			// BTN SHARE
			Button btnShare = (Button) rootView.findViewById(R.id.btn_share);

			// radio is reassigned above, so the anonymous listener needs a final copy to capture.
			final Radio finalRadio = radio;
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, finalRadio.getTextoCompartilhamento());
					// The chooser lists the apps that accept plain text and puts the Radio's share
					// text in the message.
					startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				}
			});
		}

		return rootView;
	}

	/**
	 * Builds a background drawable from cor_app.png in the files directory, or returns null when
	 * the file doesn't decode.
	 */
	private BitmapDrawable getLayoutColor() {
		String urlImg = getActivity().getFilesDir().getPath() + "/cor_app.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);

		BitmapDrawable drawable = null;
		if (img != null) {
			SmarterLog.i("HAS COLOR TO CHANGE: " + (img != null));
			drawable = new BitmapDrawable(getResources(), img);
		}

		return drawable;
	}

	/**
	 * onCreateView calls this with 0, while SmallPlayerFragment asks with 1. Only non-empty
	 * strings replace the current text, so an empty upper string keeps the rotating text and an
	 * empty lower string keeps txtRadio as it is.
	 */
	public void getInformacoesRDS(int whatToShow) {
		new Downloader.InformacoesRodape(whatToShow) {

			@Override
			public void onUI(String upperText, String lowerText) {
				if (upperText.compareTo("") != 0) {
					txtMusica.setText(upperText);
				}

				if (lowerText.compareTo("") != 0) {
					txtRadio.setText(lowerText);
				}

			}
		}.run(getActivity());
	}

	/**
	 * Called from every event handler; clearing both flags lets the next toggle click through.
	 */
	private void resetButtonLock() {
		this.calledPlay = false;
		this.calledStop = false;
	}

	/**
	 * Either sticky event alone is enough to check the toggle, for example IsBuffering with no
	 * IsPlaying; only when both are absent is it unchecked.
	 */
	private void updateButtonState() {
		PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
		PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
		if ( isBuffering == null && isPlaying == null ) {
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
	}

	/**
	 * EventBus delivers onEventMainThread methods on the main thread, so the views can be touched
	 * directly; playing and buffering both show as checked.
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

	public void onEventMainThread(PlayerStatus.IsGone isGone) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}

	/**
	 * ActualState carries both flags; buffering or playing counts as active, the same rule
	 * updateButtonState applies to sticky events.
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
