package br.com.cyroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The job "start offline", in each of the six apps: after the splash's wait, the "Sem internet!"
 * dialog; OK opens that app's MainLayout, Cancel closes the splash.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartOfflineTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> apps() {
        return Arrays.asList(new Object[][] {{"cbntocantins"}, {"difusoraam"}, {"radioclube"},
                {"radiod2fm"}, {"rcappmundo.alvorada"}, {"tradicao"}});
    }

    private final String app;

    public StartOfflineTest(String app) {
        this.app = app;
    }

    private Class<? extends Activity> appClass(String name) throws ClassNotFoundException {
        return Class.forName("br.com.cyroto." + app + "." + name).asSubclass(Activity.class);
    }

    /** Starts the splash with no connection and lets its wait pass; returns the dialog it shows. */
    private AlertDialog offlineSplash(Activity[] splash) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        splash[0] = Robolectric.buildActivity(appClass("Splash")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Sem internet!", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void okOpensTheMainScreen() throws Exception {
        Activity[] splash = new Activity[1];
        offlineSplash(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(appClass("MainLayout").getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());

        ActivityController<? extends Activity> main = Robolectric.buildActivity(appClass("MainLayout"), next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int llPlayer = main.get().getResources().getIdentifier("llPlayer", "id", "br.com.cyroto.tradicao");
        int llmenu = main.get().getResources().getIdentifier("llmenu", "id", "br.com.cyroto.tradicao");
        assertEquals(View.VISIBLE, main.get().findViewById(llPlayer).getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(llmenu).getVisibility());
        main.pause().stop().destroy();
    }

    @Test
    public void cancelClosesTheSplash() throws Exception {
        Activity[] splash = new Activity[1];
        offlineSplash(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash[0].isFinishing());
        assertEquals(null, shadowOf(splash[0]).getNextStartedActivity());
    }
}
