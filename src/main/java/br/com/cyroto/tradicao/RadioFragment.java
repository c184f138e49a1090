/*
 * Shows the main player screen: the background, logo and rotating text come from images and radio
 * details the app stores, the footer text comes from Downloader.InformacoesRodape, and a toggle
 * button starts or pauses playback by sending the application's shared player intent to a service.
 * The button state comes from the sticky IsBuffering and IsPlaying events on the default EventBus.
 * It is read once when the view is built and again on every resume. While resumed, the fragment is
 * registered on the bus, and its onEventMainThread handlers set the button and clear the
 * calledPlay and calledStop lock that a click sets.
 */
package br.com.cyroto.tradicao;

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

public class RadioFragment extends Fragment
{
	private Animation textoAnimado;

	private TextView txtMusica;

	private TextView txtRadio;
	private ToggleButton btnPlayToggle;
	/**
	 * Set by a click and cleared only by resetButtonLock when a player event arrives; while either
	 * is true, further clicks send nothing to the service.
	 */
	private boolean calledPlay = false;
	private boolean calledStop = false;
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the register in onResume, so the handlers below never run while the fragment
		// is paused.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);
		// Events posted while paused were not delivered, so the button is re-read from the sticky
		// events; this relies on onCreateView having already assigned btnPlayToggle.
		updateButtonState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		final Activity activity = this.getActivity();
		final RCAppApplication app = RCAppApplication.getInstance();

		View rootView = inflater.inflate(R.layout.activity_main, container, false);

		if (rootView != null)
		{
			// Null when cor_app.png is absent from the files directory or cannot be decoded.
			BitmapDrawable bmpBg = getLayoutColor();
			Tools.ViewHelper.setBackground(bmpBg, rootView.findViewById(R.id.llPlayer));
		}

		if (activity != null)
		{
			Radio radio = app.getRadioDetails();
			// Creates and stores an empty Radio when none is held yet, so the getters used below
			// and in the share listener have an object to work on.
			if(radio == null) {
				radio = new Radio();
				app.putRadioDetails(radio);
			}

			// Prepara a animação para o texto que está acima da barra animada
			txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
			txtMusica.setText(radio.getTextoRotativo());

			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);

			textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);
			// Posting to the view queues the start behind the current layout pass, so the
			// animation begins on a view that is already attached.
			txtMusica.post(new Runnable() {
				@Override
				public void run() {
					txtMusica.startAnimation(textoAnimado);
				}
			});
			// Fetches the footer text; the callback overwrites the two labels only with non-empty
			// values.
			getInformacoesRDS(0);

			btnPlayToggle = (ToggleButton)rootView.findViewById(R.id.btn_play_toggle);
			updateButtonState();

			// Configura o botão de play/pause para interagir com o player
			btnPlayToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
					RCAppApplication.getInstance().updatePlayerIntent();

					// Ignores the click while an earlier play or pause request is still waiting
					// for a player event.
					if (!calledPlay && !calledStop) {

						PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
						PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
						// Se o player não está tocando nem carregando
						if (isBuffering == null && isPlaying == null) {
							RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);

							// Chamar estatística de play no botão da tela principal
							Downloader.didAClick("Play", true);

							// Informar que o botão play já foi clicado
							calledPlay = true;

							// The same application-held intent is sent in both branches; only its
							// Play extra, true here and false below, differs.
							getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
						}
						else {
							RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);

							// Chamar estatística de pause no botão da tela principal
							Downloader.didAClick("Pause", true);
							calledStop = true;
							getActivity().getApplicationContext().startService(RCAppApplication.getInstance().getPlayerIntent());
						}
					}
				}
			});

			// Reads a logo.png saved in the app's files directory; if it is missing, decodeFile
			// returns null and the layout's default image stays.
			String urlImg = this.getActivity().getFilesDir().getPath() + "/logo.png";
			Bitmap img = BitmapFactory.decodeFile(urlImg);

			if(img != null) {
				ImageView logoImg = (ImageView) rootView.findViewById(R.id.ivLogo);
				logoImg.setImageBitmap(img);
			}

			Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
			// A final copy lets the listener use the Radio chosen above; the share text is read
			// from that object at click time.
			final Radio finalRadio = radio;
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");

					sharingIntent.putExtra(Intent.EXTRA_TEXT, finalRadio.getTextoCompartilhamento());
					startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				}
			});
		}

		return rootView;
	}

	private BitmapDrawable getLayoutColor()
	{
		BitmapDrawable bmpBg = null;

		String urlImg = this.getActivity().getFilesDir().getPath() + "/cor_app.png";
		Bitmap img = BitmapFactory.decodeFile(urlImg);

		if (img != null) {
			SmarterLog.i("HAS COLOR TO CHANGE: " + (img != null));
			bmpBg = new BitmapDrawable(getResources(), img);
		}

		return bmpBg;
	}
	/**
	 * whatToShow is passed straight to InformacoesRodape. compareTo with the empty string gives
	 * zero only for an empty text, so an empty value leaves the label showing what it had.
	 */
	public void getInformacoesRDS(int whatToShow){
		new Downloader.InformacoesRodape(whatToShow){
			@Override
			public void onUI(String upperText, String lowerText) {
				if(upperText.compareTo("") != 0){
					txtMusica.setText(upperText);
				}
				if(lowerText.compareTo("") != 0){
					txtRadio.setText(lowerText);
				}
			}
		}.run(getActivity());
	}

	/**
	 * Called by every event handler, so any player event, whatever its kind, unlocks the button.
	 */
	private void resetButtonLock() {
		calledPlay = false;
		calledStop = false;
	}

	/**
	 * Verifica o estado de reprodução do player e atualiza o estado do botão de acordo com ele
	 */
	private void updateButtonState() {
		PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
		PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

		// Se o player não está tocando nem carregando
		if (isBuffering == null && isPlaying == null) {
			btnPlayToggle.setChecked(false);
		}
		else {
			btnPlayToggle.setChecked(true);
		}
	}

	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name, which is why
	 * the button can be changed here directly.
	 */
	public void onEventMainThread(PlayerStatus.IsPlaying event)
	{
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(PlayerStatus.IsBuffering event) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}


	public void onEventMainThread(PlayerStatus.IsGone event)
	{
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}

	/**
	 * Evento que representa o estado atual do player. Atualiza o botão conforme o player esteja
	 * tocando ou carregando.
	 * @param event é o evento de ActualState que é disparado.
	 */
	public void onEventMainThread(PlayerStatus.ActualState event) {
		SmarterLog.i("Event");
		if(event.isBuffering() || event.isPlaying()) {
			btnPlayToggle.setChecked(true);
		}
		else {
			btnPlayToggle.setChecked(false);
		}
		resetButtonLock();
	}
}
