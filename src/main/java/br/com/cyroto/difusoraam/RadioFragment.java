/*
 * Builds the main player screen: a background and logo loaded from images in the app's files
 * directory, a scrolling text line and program name filled from the radio details and a footer
 * download, a share button, and a play/pause toggle. The toggle starts the player service with a
 * "Play" extra of true or false. Which one depends on whether an IsBuffering or IsPlaying sticky
 * event is present on the default EventBus. While resumed, the fragment is registered on that bus,
 * and each player-status event sets the toggle and clears the calledPlay/calledStop lock that
 * blocks repeat clicks.
 */
package br.com.cyroto.difusoraam;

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
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.ActualState;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsBuffering;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsGone;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsPlaying;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

public class RadioFragment extends Fragment {
	    
    private TextView txtRadio;
    private ToggleButton btnPlayToggle;
    private TextView txtMusica;
    private Animation textoAnimado;
    
    /**
     * Set once a click has sent a start (calledPlay) or stop (calledStop) command; while either is
     * true, clicks are ignored until a player-status event calls resetButtonLock.
     */
    private boolean calledPlay = false;
    private boolean calledStop = false;

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so status events reach the toggle only while the
		// fragment is in the foreground.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Events posted while paused were not delivered here, so the toggle is resynced from the
		// sticky events on every resume.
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
		final RCAppApplication application = RCAppApplication.getInstance();		
		
		View rootView = inflater.inflate(R.layout.activity_main, container, false);
		
		if( rootView != null ) {
			// Seta a cor do layout
			BitmapDrawable customColor = this.getLayoutColor();
			// getLayoutColor yields null when cor_app.png is absent or cannot be decoded.
			Tools.ViewHelper.setBackground(customColor, rootView.findViewById(R.id.llPlayer));
		}
				
		if ( activity != null ){
			
			Radio radio = application.getRadioDetails();
		
			// A missing Radio is replaced by an empty one and stored in the application, so the
			// text lookups below and the share handler have an object.
			if(radio == null) {
				radio = new Radio();
				application.putRadioDetails(radio);
			}
			
			this.txtMusica = (TextView) rootView.findViewById(R.id.txtMusica);
			this.txtMusica.setText(radio.getTextoRotativo());
			
			this.txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
						
			this.textoAnimado = AnimationUtils.loadAnimation(getActivity(), R.anim.animationfile);
	        
			// Posting queues the animation on the view's message queue instead of starting it
			// during inflation.
			this.txtMusica.post(new Runnable() 
	            {
	            public void run() 
	                {
	            	txtMusica.startAnimation(textoAnimado);
	                }
	            });
			
			// Starts the footer download with mode 0; its result replaces the texts set above only
			// when non-empty.
			getInformacoesRDS(0);
			
			this.btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play_toggle);

			// Verifica o estado do player e seta o botao de acordo
			updateButtonState();
			
			this.btnPlayToggle.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
                    RCAppApplication.getInstance().updatePlayerIntent();
					// Example: a tap sends Play and sets calledPlay; a second tap before IsPlaying
					// or IsBuffering arrives falls through, so one command is sent per status
					// change.
					if (!calledPlay && !calledStop) {
						IsBuffering isBuffering = EventBus.getDefault()
								.getStickyEvent(IsBuffering.class);
						IsPlaying isPlaying = EventBus.getDefault()
								.getStickyEvent(IsPlaying.class);
						// Either sticky event means the player is active, so this tap stops it;
						// with neither, it starts it.
						if (isBuffering != null || isPlaying != null) {
                            RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
                            Downloader.didAClick("Pause", true);
							calledStop = true;
                            // The service is started through the application context rather than
                            // the fragment's activity.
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
			
			// Without a readable logo.png the layout's own image stays.
			String urlImg = getActivity().getFilesDir().getPath() + "/logo.png";
	    	Bitmap logo = BitmapFactory.decodeFile(urlImg);
	        if(logo!= null) {
	        	ImageView ivLogo = (ImageView) rootView.findViewById(R.id.ivLogo);
	            ivLogo.setImageBitmap(logo);
	        }
	        
	        Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
	        // The share text is read on each tap from the Radio fetched at view creation.
	        final Radio finalRadio = radio;
	        btnShare.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = finalRadio.getTextoCompartilhamento();
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				}
			});
	       
		}
		return rootView;
	}
	
	/**
	 * Logica para retornar a cor do layout
	 * @return (BitmapDrawable) Retorna o background onde sera colocado no view
	 * */
	private BitmapDrawable getLayoutColor() {
		
		BitmapDrawable customColor = null;
		
		// decodeFile returns null for a missing or undecodable file, which leaves customColor
		// null.
		String urlImg = this.getActivity().getFilesDir().getPath() + "/cor_app.png";			
		Bitmap bitmapColor = BitmapFactory.decodeFile(urlImg);
		
		if( bitmapColor != null ) {
			SmarterLog.i("HAS COLOR TO CHANGE: "+( bitmapColor != null ));
			customColor = new BitmapDrawable(getResources(), bitmapColor);
		}

		return customColor;
	}

    /**
	 * Metódo que faz os downloads dos dados para atualizar os textos no footer
	 * */
	public void getInformacoesRDS(int whatToShow) {
		
		 // Mode is passed through to Downloader.InformacoesRodape; onUI updates each text only
		 // when its value is not empty, so an empty result keeps the current text.
		 new Downloader.InformacoesRodape(whatToShow) {

			@Override
			public void onUI(String txtRDS, String nomePrograma) {
				if (txtRDS.compareTo("") != 0)
					txtMusica.setText(txtRDS);
				if (nomePrograma.compareTo("") != 0)
					txtRadio.setText(nomePrograma);
			}
		}.run(getActivity());
	}
	
	/**
	 * Called by every status handler, so any event from the player reopens the toggle to clicks.
	 */
	private void resetButtonLock() {
		calledPlay = false;
		calledStop = false;
	}
	
	/**
	 * Same rule as the click handler: checked when an IsBuffering or IsPlaying sticky event is
	 * present, unchecked when both are absent.
	 */
	private void updateButtonState() {
		IsBuffering isBuffering = EventBus.getDefault()
				.getStickyEvent(IsBuffering.class);
		IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(
				IsPlaying.class);
		if (isBuffering == null && isPlaying == null) {// pause
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread, so they can touch the button
	 * directly; playing and buffering both show as checked.
	 */
	public void onEventMainThread(IsPlaying event) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	public void onEventMainThread(IsBuffering event) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(true);
		resetButtonLock();
	}

	/**
	 * The player is gone, so the toggle shows the stopped state.
	 */
	public void onEventMainThread(IsGone event) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}
	
	/**
	 * ActualState carries both flags; the toggle is unchecked only when neither buffering nor
	 * playing is set.
	 */
	public void onEventMainThread(ActualState event) {
		SmarterLog.i("Event");
		if (!event.isBuffering() && !event.isPlaying()) {
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
		resetButtonLock();
	}
}
