/*
 * Compact player footer with a play/stop toggle and the current program name, added as a child by
 * ScheduleFragment. Its toggle logic matches RadioFragment's. A click refreshes the shared player
 * intent, sets its "Play" extra according to whether an IsBuffering or IsPlaying sticky event
 * exists, and starts the intent as a service. calledPlay and calledStop then drop further clicks
 * until a player status event arrives. EventBus registration lasts from onResume to onPause, and
 * the program name comes from the footer download in mode 1.
 */
package br.com.cyroto.radioclube;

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
	 * Click lock: a play or stop sent since the last status event blocks new clicks. Every status
	 * handler clears both flags.
	 */
	private boolean calledPlay;
	private boolean calledStop;

	@Override
	public void onPause() {
		super.onPause();
		// Events posted while paused are missed; onResume catches up from the sticky events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// A plain register does not replay stickies, so the button state is read by hand here.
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

		if (rootView != null) {
			Tools.ViewHelper.changeBackgroundColor(rootView
					.findViewById(R.id.small_player));
		}
		if (getActivity() != null) {
			// Captured once so the listener can start the service from the application context.
			final Context appContext = getActivity().getApplicationContext();
			
			btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
			
			updateButtonState();
			
			SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));
	
			btnPlayToggle.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
					// Refreshed before the "Play" extra is put on it.
					RCAppApplication.getInstance().updatePlayerIntent();
	
					// A click is dropped while a play or a stop was sent with no status event
					// since.
					if (!calledPlay && !calledStop) {
						PlayerStatus.IsBuffering bufferingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
						PlayerStatus.IsPlaying playingSticky = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);
						
						// With no buffering or playing sticky event, the click sends Play=true;
						// otherwise it sends Play=false.
						if (bufferingSticky == null && playingSticky == null) {
							Downloader.didAClick("Play", true);
							
							RCAppApplication.getInstance().getPlayerIntent()
									.putExtra("Play", true);
							
							/*
							 * Estamos usando variaveis para não enviar dois comandos de play e stop em tempo muito curto.
							 * Isso evita erros!
							 */
							calledPlay = true;
							
							appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
						} else {
							Downloader.didAClick("Pause", true);
							
							RCAppApplication.getInstance().getPlayerIntent()
									.putExtra("Play", false);
							/*
							 * Estamos usando variaveis para não enviar dois comandos de play e stop em tempo muito curto.
							 * Isso evita erros!
							 */
							calledStop = true;
							
							appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
						}
					}
				}
			});
	
			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
	
			// Must run after txtRadio is assigned, because the callback writes to it.
			getNomeProgramaAtual();
		}

		return rootView;
	}

	public void getNomeProgramaAtual() {
		// Only the lower text is used, and an empty string keeps the current program name.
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
		calledPlay = false;
		calledStop = false;
	}
	
	/**
	 * Checked when either sticky event exists, the same test the click listener uses.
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
	 * Checked for buffering or playing, unchecked otherwise; the lock is released in every case.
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
