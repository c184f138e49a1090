package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.servico.PlayerService;
import br.com.cyroto.tradicao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioapi.RadioApiStub;

/** What else starts and stops the stream: the notification, a call, the footer player, other URLs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStopTest {
    private RadioApiStub stub;
    private final PlayerHost host = new PlayerHost();

    @Before
    public void setUp() throws Exception {
        stub = AppRun.stub();
    }

    @After
    public void tearDown() throws Exception {
        host.end();
    }

    private ToggleButton radioToggle() throws Exception {
        return (ToggleButton) AppRun.start("tradicao").get().findViewById(R.id.btn_play_toggle);
    }

    /** Waits until the player is gone and no more bytes come from the stand-in's stream. */
    private void assertStreamEnded(ToggleButton toggle) throws Exception {
        idleUntil(() -> PlayerHost.gone() && !toggle.isChecked());
        // bytes[0] keeps the previous count from one poll to the next. Starting at -1, which a
        // count never is, forces at least two reads 200 ms apart, and the stream counts as ended
        // only when two reads match.
        long[] bytes = {-1};
        idleUntil(() -> {
            long before = bytes[0];
            SystemClock.sleep(200);
            return before == (bytes[0] = stub.streamedBytes());
        });
    }

    @Test
    public void theNotificationsActionStopsTheStream() throws Exception {
        ToggleButton toggle = radioToggle();
        host.play(toggle, stub);
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        // Sends the first action's pending intent as a tap would; the service must then also leave
        // the foreground, not only stop the stream.
        notification.actions[0].actionIntent.send();
        assertStreamEnded(toggle);
        idleUntil(() -> shadowOf(host.service.get()).isForegroundStopped());
    }

    @Test
    public void anIncomingCallStopsTheService() throws Exception {
        ToggleButton toggle = radioToggle();
        host.play(toggle, stub);
        RCAppApplication.getInstance().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The ringing broadcast must make the app stop PlayerService without queuing a new start
        // for it.
        idleUntil(() -> shadowOf(RCAppApplication.getInstance()).peekNextStartedService() == null
                && PlayerService.class.getName().equals(stoppedService()));
        // Destroys the controller so that the service's onDestroy runs, as after the stop the app
        // asked for.
        host.stopService();
        assertStreamEnded(toggle);
    }

    private String stoppedService() {
        Intent stopped = shadowOf(RCAppApplication.getInstance()).getNextStoppedService();
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    @Test
    public void theFootersTogglePlaysAndStops() throws Exception {
        Activity main = AppRun.start("tradicao").get();
        // The footer's btn_play exists only after the schedule frame's menu button opens it, hence
        // the wait for it.
        main.findViewById(R.id.scheduleFrame).findViewById(R.id.menu_button).performClick();
        idleUntil(() -> main.findViewById(R.id.btn_play) != null);
        ToggleButton footer = (ToggleButton) main.findViewById(R.id.btn_play);
        host.play(footer, stub);
        // A second click on the same footer toggle sends the stop intent, which the host must
        // deliver to the service.
        footer.performClick();
        host.deliverServiceIntent();
        assertStreamEnded(footer);
    }

    @Test
    public void anIcyUrlPlaysOverHttp() throws Exception {
        stub.radio(AppRun.RADIO).addProperty("streaming", "icy://radio-api.example/radios/7/stream");
        ToggleButton toggle = radioToggle();
        host.play(toggle, stub);
    }

    @Test
    public void aStreamThatCantBeOpenedEndsAsGone() throws Exception {
        // The stub answers 404 for a radio id it has no entry for, so the stream fails to open.
        // The service must end as gone and out of the foreground without ever reporting IsPlaying.
        stub.radio(AppRun.RADIO).addProperty("streaming", "http://radio-api.example/radios/99/stream");
        ToggleButton toggle = radioToggle();
        toggle.performClick();
        host.deliverServiceIntent();
        idleUntil(() -> PlayerHost.gone() && !toggle.isChecked() && shadowOf(host.service.get()).isForegroundStopped());
        assertFalse(PlayerHost.playing());
    }
}
