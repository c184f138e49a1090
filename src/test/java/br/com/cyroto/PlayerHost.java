package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.servico.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import radioapi.RadioApiStub;

/** The host's part in playing: hands the intents that the app starts on to its one PlayerService. */
public class PlayerHost {
    ServiceController<PlayerService> service;
    private int startId;

    public void deliverServiceIntent() {
        Intent intent = shadowOf(RCAppApplication.getInstance()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    public static boolean playing() {
        return EventBus.getDefault().getStickyEvent(PlayerStatus.IsPlaying.class) != null;
    }

    public static boolean gone() {
        return EventBus.getDefault().getStickyEvent(PlayerStatus.IsGone.class) != null;
    }

    /** Taps the toggle, hands its intent to the service and waits for the stream to play. */
    public void play(ToggleButton toggle, RadioApiStub stub) throws Exception {
        toggle.performClick();
        deliverServiceIntent();
        long before = stub.streamedBytes();
        idleUntil(() -> playing() && toggle.isChecked() && stub.streamedBytes() > before);
    }

    /** The host's stop of the service, as after stopService. */
    public void stopService() {
        service.destroy();
        service = null;
    }

    /** Ends the service, and with it the stream, and clears the player's status. */
    public void end() throws Exception {
        if (service != null) {
            stopService();
            idleUntil(PlayerHost::gone);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }
}
