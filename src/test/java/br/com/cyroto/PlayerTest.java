/*
 * Runs the play-and-stop round trip on the radio screen's toggle once for each app that
 * AppRun.apps returns. It checks the foreground notification's title, text and stop action. A
 * second click, with its intent delivered, must then leave the player gone, the toggle unchecked
 * and the foreground stopped.
 */
package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.widget.ToggleButton;

import br.com.cyroto.tradicao.R;

import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import radioapi.RadioApiStub;

/** Play and stop the radio: the toggles, PlayerService, the stream and the notification. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The name pattern labels each run with its app.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> apps() {
        return AppRun.apps();
    }

    private final String app;
    private RadioApiStub stub;
    private final PlayerHost host = new PlayerHost();

    public PlayerTest(String app) {
        this.app = app;
    }

    @Before
    public void setUp() throws Exception {
        stub = AppRun.stub();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the service and clears the sticky status so that the next app's run starts clean.
        host.end();
    }

    @Test
    public void theRadioScreensTogglePlaysAndStops() throws Exception {
        Activity main = AppRun.start(app).get();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.btn_play_toggle);
        host.play(toggle, stub);
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals("Rádio Exemplo FM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A rádio que toca você", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Parar", notification.actions[0].title.toString());

        // The same toggle clicked again sends the stop intent, which deliverServiceIntent passes
        // to the running service.
        toggle.performClick();
        host.deliverServiceIntent();
        idleUntil(() -> PlayerHost.gone() && !toggle.isChecked() && shadowOf(host.service.get()).isForegroundStopped());
    }
}
