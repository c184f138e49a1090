/*
 * Shows the main player screen: a scrolling song text, a radio or program line, the station logo,
 * a play/stop toggle and a share button. onCreateView builds these views from the Radio cached in
 * RCAppApplication, and creates and stores an empty Radio when none is cached. It then asks
 * Downloader for the footer texts. A click on the toggle sets the "Play" extra on the shared
 * player intent and starts that intent as a service. The button's checked state comes from the
 * sticky IsBuffering and IsPlaying events. The EventBus handlers, registered only between onResume
 * and onPause, keep the button in step and release the click lock.
 */
package br.com.cyroto.radioclube;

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
 * Fragment principal, onde fica o player.
 * 
 */
public class RadioFragment extends Fragment {

	/**
	 * Starts with the Radio's rotating text; the footer download overwrites it with its upper text
	 * when that text is non-empty.
	 */
	private TextView txtMusica;
	private TextView txtRadio;

	/**
	 * Loaded from R.anim.animationfile and started on txtMusica once the view has been posted.
	 */
	private Animation textoAnimado;
	private ToggleButton btnPlayToggle;

	/**
	 * Click lock. A click is dropped while a play or a stop sent since the last player status
	 * event is pending. Every status handler clears both flags.
	 */
	private boolean calledPlay;
	/**
	 * Both flags are set only by the toggle's click listener and cleared only by resetButtonLock.
	 */
	private boolean calledStop;

	@Override
	public void onPause() {
		super.onPause();
		// Status events posted while paused are not delivered here, so onResume re-reads the
		// sticky state rather than relying on them.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// A plain register does not replay sticky events, so the checked state is synced by hand
		// from the current stickies.
		updateButtonState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final RCAppApplication app = RCAppApplication.getInstance();
		View rootView = inflater.inflate(R.layout.activity_main, container, false);
		
		if (rootView != null) {
			// Returns null when cor_app.png is absent or cannot be decoded.
			BitmapDrawable customColor = getLayoutColor();
			Tools.ViewHelper.setBackground(customColor,
					rootView.findViewById(R.id.llPlayer));
		}
		if (activity != null) {
			Radio radio = app.getRadioDetails();

			// Storing the new empty Radio means the application holds a Radio from this point on,
			// and the getters below run on a non-null object.
			if (radio == null) {
				radio = new Radio();

				app.putRadioDetails(radio);
			}

			txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
			txtMusica.setText(radio.getTextoRotativo());
			
			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

			textoAnimado = AnimationUtils.loadAnimation(getActivity(),
					R.anim.animationfile);

			// Posting to the view starts the animation on the UI thread after the current creation
			// pass, not in the middle of inflation.
			txtMusica.post(new Runnable() {
				public void run() {
					txtMusica.startAnimation(textoAnimado);
				}
			});

			// Mode 0 may fill both text views; the callback only replaces a text when the
			// downloaded string is non-empty.
			getInformacoesRDS(0);
			
			btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play_toggle);
			
			// This must come after btnPlayToggle is found, because updateButtonState dereferences
			// it.
			updateButtonState();

			btnPlayToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
					// Refreshes the shared intent first, so the "Play" extra below is put on the
					// current intent.
					app.updatePlayerIntent();

					// A click while either flag is set is ignored entirely, except for the intent
					// refresh above.
					if (!calledPlay && !calledStop) {
						PlayerStatus.IsBuffering bufferingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
						PlayerStatus.IsPlaying playingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

						// When there is no sticky IsBuffering and no sticky IsPlaying, the player
						// counts as stopped and the click sends Play=true. When either sticky
						// exists, the click sends Play=false.
						if ((bufferingSticky == null && playingSticky == null)) {
							RCAppApplication.getInstance().getPlayerIntent()
									.putExtra("Play", true);
							Downloader.didAClick("Play", true);

							/*
							 * Estamos usando variáveis para não enviar dois
							 * comandos de play e stop em tempo muito curto. Isso
							 * evita erros!
							 */
							calledPlay = true;

							// The same shared intent is delivered through startService from the
							// application context. It carries the extra set just above.
							getActivity().getApplicationContext()
									.startService(
											RCAppApplication.getInstance()
													.getPlayerIntent());
						} else {
							RCAppApplication.getInstance().getPlayerIntent()
									.putExtra("Play", false);
							Downloader.didAClick("Pause", true);

							/*
							 * Estamos usando variáveis para não enviar dois
							 * comandos de play e stop em tempo muito curto. Isso
							 * evita erros!
							 */
							calledStop = true;

							getActivity().getApplicationContext()
									.startService(
											RCAppApplication.getInstance()
													.getPlayerIntent());
						}
					}
				}
			});

			// If logo.png is missing from the internal files directory, decodeFile returns null
			// and the layout's default image stays.
			String urlImg = getActivity().getFilesDir().getPath()
					+ "/logo.png";
			
			Bitmap logo = BitmapFactory.decodeFile(urlImg);
			if (logo != null) {
				ImageView img = (ImageView) rootView.findViewById(R.id.ivLogo);
				img.setImageBitmap(logo);
			}

			Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
			// A final copy of radio is needed so the anonymous listener can capture it.
			final Radio finalRadio = radio;

			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							finalRadio.getTextoCompartilhamento());
					startActivity(Intent.createChooser(sharingIntent,
							"Compartilhar"));
				}
			});
		}

		return rootView;
	}

	/**
	 * Decodes cor_app.png from the internal files directory into a drawable for the player
	 * background, or returns null when there is no bitmap.
	 */
	private android.graphics.drawable.BitmapDrawable getLayoutColor() {
		String urlImg = getActivity().getFilesDir().getPath()
				+ "/cor_app.png";
		
		Bitmap img = BitmapFactory.decodeFile(urlImg);
		BitmapDrawable drawable = null;

		if (img != null) {
			SmarterLog.i("HAS COLOR TO CHANGE: "
					+ (img != null));

			drawable = new BitmapDrawable(getResources(), img);
		}

		return drawable;
	}
	
	
	/**
	 * Chama o webservice para buscar todas informações do rodapé.
	 */
	public void getInformacoesRDS(int whatToShow) {
		// whatToShow is passed through to Downloader.InformacoesRodape. onUI receives an upper and
		// a lower text, and an empty string leaves the matching view unchanged.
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
	 * Called by every status handler, so any player event reopens the toggle for clicks.
	 */
	private void resetButtonLock() {
		calledPlay = false;
		calledStop = false;
	}
	
	/**
	 * Checked when either an IsBuffering or an IsPlaying sticky event exists. This is the same
	 * test the click listener uses to choose between play and stop.
	 */
	private void updateButtonState() {
		PlayerStatus.IsBuffering bufferingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
		PlayerStatus.IsPlaying playingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

		if (bufferingSticky == null && playingSticky == null) {
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
	}
	
	/**
	 * Playing and buffering both show the toggle as on.
	 */
	public void onEventMainThread(PlayerStatus.IsPlaying playing) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.IsBuffering buffering) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.IsGone gone) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}
	
	/**
	 * Checked when the reported state is buffering or playing; otherwise unchecked.
	 */
	public void onEventMainThread(PlayerStatus.ActualState state) {
		SmarterLog.i("Event");
		if (state.isBuffering() || state.isPlaying()) {
			btnPlayToggle.setChecked(true);
		} else {
			btnPlayToggle.setChecked(false);
		}
		resetButtonLock();
	}
}
