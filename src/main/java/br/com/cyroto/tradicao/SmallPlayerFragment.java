/*
 * Small player bar that other screens, such as ScheduleFragment, embed: it tints its background,
 * shows the current program name fetched by Downloader.InformacoesRodape and offers a play/pause
 * toggle. A click reads the sticky IsBuffering and IsPlaying events, sets the Play extra on the
 * application's shared player intent and starts the service with it. It then locks further clicks
 * through calledPlay and calledStop. The onEventMainThread handlers release the lock and update
 * the button, and they receive events only between onResume and onPause.
 */
package br.com.cyroto.tradicao;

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

public class SmallPlayerFragment extends Fragment
{
	private TextView txtRadio;
	private ToggleButton btnPlayToggle;
	/**
	 * While either flag is true, clicks are ignored; only resetButtonLock, run by every event
	 * handler, clears them.
	 */
	private boolean calledPlay = false;
	private boolean calledStop = false;

	@Override
	public void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);
		// Re-reads the sticky events because changes made while paused were not delivered;
		// btnPlayToggle must already have been set by onCreateView.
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
		View rootView = inflater.inflate(R.layout.player_footer, container, false);

		if (rootView != null)
			Tools.ViewHelper.changeBackgroundColor(rootView.findViewById(R.id.small_player));


		if (getActivity() != null)
		{
			// The application context is captured once so the click listener can start the service
			// with it.
			final Context appContext = getActivity().getApplicationContext();

			// Configura o botão que inicializa o MediaPlayer
			btnPlayToggle = (ToggleButton) rootView.findViewById(R.id.btn_play);
			updateButtonState();

			SmarterLog.i("Intent with: " + RCAppApplication.getInstance().getPlayerIntent().getStringExtra("RadioObj"));
			btnPlayToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmarterLog.i("Clicou btnPlayToggle");
					RCAppApplication.getInstance().updatePlayerIntent();

					// Skips the click while a play or pause request still awaits a player event.
					if (!calledPlay && !calledStop) {

						PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
						PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

						// Se o player não está tocando nem carregando
						if (isBuffering == null && isPlaying == null) {

							Downloader.didAClick("Play", true);
							// Setar o player como iniciando a tocar direto
							RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", true);
							// Informar que o botão play já foi clicado
							calledPlay = true;
							// Play set to true asks the service to start; the pause branch sends
							// the same intent with Play set to false.
							appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
						}
						else {
							Downloader.didAClick("Pause", true);
							RCAppApplication.getInstance().getPlayerIntent().putExtra("Play", false);
							calledStop = true;

							appContext.startService(RCAppApplication.getInstance().getPlayerIntent());
						}
					}
				}
			});

			txtRadio = (TextView) rootView.findViewById(R.id.txtRadio);
			getNomeProgramaAtual();
		}

		return rootView;
	}

	public void getNomeProgramaAtual()
	{
		// Always requests with 1 and uses only lowerText; an empty string leaves the label as it
		// was.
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
	 * Verifica o estado de reprodução do player e atualiza o estado do botão de acordo com ele
	 */
	private void updateButtonState() {
		PlayerStatus.IsBuffering isBuffering = EventBus.getDefault().getStickyEvent(PlayerStatus.IsBuffering.class);
		PlayerStatus.IsPlaying isPlaying = EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class);

		// Se o player não está tocando nem carregando
		if (isBuffering == null && isPlaying == null) {
			btnPlayToggle.setChecked(false);
		} else {
			btnPlayToggle.setChecked(true);
		}
	}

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
	 * Unlike the playing and buffering events, IsGone unchecks the button; like them, it unlocks
	 * clicks.
	 */
	public void onEventMainThread(PlayerStatus.IsGone event) {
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
		// Checked when the state reports either buffering or playing, unchecked otherwise.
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
