/*
 * A compact player footer for embedding in other screens: a play/pause toggle and the current
 * program name. A click follows the same rule as RadioFragment. An IsBuffering or IsPlaying sticky
 * event on the default EventBus means stop; otherwise start. The command goes to the service as a
 * "Play" extra on the application's player intent. calledPlay and calledStop block further clicks
 * until a status event resets them and sets the toggle; such events are received only between
 * onResume and onPause.
 */
package br.com.cyroto.difusoraam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.ActualState;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsBuffering;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsGone;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus.IsPlaying;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import de.greenrobot.event.EventBus;

/**
 * This player is a fragment that can be added to other activities
 */
public class SmallPlayerFragment extends Fragment {

	private TextView txtRadio;
	private ToggleButton btnPlayToggle;
	
	/**
	 * Lock flags: one is set when a click sends a command, and resetButtonLock clears both when
	 * any status event arrives.
	 */
	private boolean calledPlay = false;
	private boolean calledStop = false;

	public SmallPlayerFragment(){
		
		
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
		// Resync from sticky events, since status events posted while paused were not delivered.
		updateButtonState();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.player_footer, container, false);
		
		if( rootView != null ) {
            // Background recoloring of the small_player view is delegated to Tools.ViewHelper.
            Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));
		}
		
		if(this.getActivity() != null) {
			// Captured once so the click handler starts the service with the application context
			// rather than the activity.
			final Context appContext = getActivity().getApplicationContext();

			this.btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
			
			// Verifica o estado do player e seta o botao de acordo
			updateButtonState();
			
			SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));
			
			this.btnPlayToggle.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
                    // The shared intent is refreshed through updatePlayerIntent before the Play
                    // extra is written to it.
                    RCAppApplication.getInstance().updatePlayerIntent();
					if (!calledPlay && !calledStop) {
						IsBuffering isBuffering = EventBus.getDefault()
								.getStickyEvent(IsBuffering.class);
						IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(
								IsPlaying.class);
						// Example: with IsPlaying sticky, a tap writes Play=false, sets calledStop
						// and starts the service; taps are then ignored until IsGone or another
						// status event resets the lock.
						if (isBuffering != null || isPlaying != null) {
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
			
			// Pega as informações do RDS
			this.txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);			
			// Runs once per view creation; this fragment does not refresh the name afterwards.
			getNomeProgramaAtual();
		}
		
		return rootView;
	}//onCreateView
		
	public void getNomeProgramaAtual() {		
		 // Mode 1 is passed to Downloader.InformacoesRodape; only the program name is used, and an
		 // empty name leaves the text unchanged.
		 new Downloader.InformacoesRodape(1) {

			@Override
			public void onUI(String txtRDS, String nomePrograma) {
				SmarterLog.i("Nome do programa é: "+nomePrograma);
				
				if (nomePrograma.compareTo("") != 0)
					txtRadio.setText(nomePrograma);
			}
		}.run(getActivity());
	}
	
	private void resetButtonLock() {
		calledPlay = false;
		calledStop = false;
	}
	
	/**
	 * Checked when either sticky event exists, unchecked when both are null.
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
	 * Delivered on the main thread by EventBus; playing and buffering both check the toggle and
	 * reopen it to clicks.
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
	 * The player has stopped, so the toggle unchecks.
	 */
	public void onEventMainThread(IsGone event) {
		SmarterLog.i("Event");
		btnPlayToggle.setChecked(false);
		resetButtonLock();
	}
	
	/**
	 * Unchecked only when ActualState reports neither buffering nor playing.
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
