/*
 * Checks how each app from AppRun.apps starts, offline and online, and what its main screen then
 * shows. With no network, the splash shows a dialog after about three seconds; its buttons either
 * open MainLayout or close the splash. Online, the splash downloads and saves the radio's details
 * and images before opening MainLayout. The main looper is advanced by hand with idleFor, so the
 * waits in these tests are the splash's timers on the shadowed clock. Further tests cover the
 * location requests tied to pause and resume, a device with no providers, and the song and
 * programme texts compared with what the stub computes for the current time.
 */
package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.tradicao.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import radioapi.RadioApiStub;

/** The start of each of the six apps, online and offline, and its main screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> apps() {
        return AppRun.apps();
    }

    private final String app;
    private RadioApiStub stub;

    public StartTest(String app) {
        this.app = app;
    }

    @Before
    public void setUp() throws Exception {
        stub = AppRun.stub();
    }

    /**
     * Clearing the active network info makes the app's connectivity check see no connection.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the splash with no connection and lets its wait pass; returns the dialog it shows. */
    private AlertDialog offlineSplash(Activity[] splash) throws Exception {
        // The dialog must be absent after 2900 ms and present after 3100 ms, which pins the
        // splash's wait between the two. The array hands the built splash back to the caller.
        offline();
        splash[0] = Robolectric.buildActivity(AppRun.activity(app, "Splash")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sem internet!", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void offlineOkOpensTheMainScreen() throws Exception {
        Activity[] splash = new Activity[1];
        // The positive button must make the splash start MainLayout and finish. The started intent
        // is then used to build the main screen here.
        offlineSplash(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(AppRun.activity(app, "MainLayout").getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        Activity main = Robolectric.buildActivity(AppRun.activity(app, "MainLayout"), next).setup().get();
        // The player and menu bars must show even though no details were downloaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llPlayer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llmenu).getVisibility());
        // no details yet: radio, chat, site, share and credits only
        assertEquals(5, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
    }

    @Test
    public void offlineCancelClosesTheSplash() throws Exception {
        Activity[] splash = new Activity[1];
        offlineSplash(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button finishes the splash without starting any activity.
        assertTrue(splash[0].isFinishing());
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
    }

    @Test
    public void aSplashRecreatedDuringItsWaitGoesOnOnlyFromItsNewInstance() throws Exception {
        offline();
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(AppRun.activity(app, "Splash")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The splash is recreated 1000 ms into its wait. The first instance's timer would fire at
        // 3000 ms, and the new instance's wait ends near 4000 ms. So no dialog may show at 3500
        // ms, and one must be showing by 4100 ms.
        splash.recreate();
        // the first instance's wait would end now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theSplashWaitsForTheServiceOffTheMainThread() throws Exception {
        Activity splash = Robolectric.buildActivity(AppRun.activity(app, "Splash")).setup().get();
        // the service answers only once this test lets it: the main thread goes on meanwhile
        synchronized (stub) {
            // Holding the stub's monitor blocks its synchronized api method, so the service cannot
            // answer yet. Idling 3100 ms, past the splash's wait, must still leave the splash
            // unfinished while the main thread keeps running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            assertFalse(splash.isFinishing());
        }
        // Once the monitor is released the answer comes in, and the splash starts the next
        // activity with the details loaded.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("Rádio Exemplo FM", RCAppApplication.getInstance().getRadioDetails().getNomeFantasia());
    }

    @Test
    public void onlineSavesTheDetailsAndOpensTheMainScreen() throws Exception {
        Activity main = AppRun.start(app).get();

        File files = main.getFilesDir();
        // Each image must have been downloaded into the files directory and be non-empty.
        for (String image : new String[] {"logo.png", "splash.png", "cor_app.png"}) {
            assertTrue(image, new File(files, image).length() > 0);
        }
        // The details are saved as Gson JSON under RadioDetails in the app's preferences.
        // lastUpdated must equal the radio's data field, which is the date the stub compares on
        // later appInfo calls.
        Radio saved = new com.google.gson.Gson().fromJson(main.getSharedPreferences(
                RCAppApplication.PREFS_NAME, 0).getString("RadioDetails", ""), Radio.class);
        assertEquals("Rádio Exemplo FM", saved.getNomeFantasia());
        assertEquals(stub.radio(AppRun.RADIO).get("data").getAsString(), saved.getLastUpdated());
        // the week's schedule: 42 entries
        assertEquals(42, saved.getProgramacao().size());
        // the details add the schedule, Facebook and Twitter entries to the drawer
        assertEquals(8, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
        assertNotNull(RCAppApplication.getInstance().getLayoutColor());
    }

    @Test
    public void theMainScreenAsksForLocationsOnlyWhileInFront() throws Exception {
        ActivityController<? extends Activity> main = AppRun.start(app);
        LocationManager locationManager = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), false);
        // There must be one legacy request while resumed, none after pause and one again after
        // resume. So the screen has to drop its listener on pause rather than add a second one on
        // resume.
        assertEquals(1, shadowOf(locationManager).getLegacyLocationRequests(provider).size());
        main.pause();
        assertTrue(shadowOf(locationManager).getLegacyLocationRequests(provider).isEmpty());
        main.resume();
        assertEquals(1, shadowOf(locationManager).getLegacyLocationRequests(provider).size());
    }

    @Test
    public void aDeviceWithoutLocationProvidersOpensTheMainScreen() throws Exception {
        // The providers are removed before setup, so the screen's first location request finds
        // none; the screen must still lay out its player.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(AppRun.activity(app, "MainLayout"));
        LocationManager locationManager = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).removeProvider(provider);
        }
        main.setup();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.llPlayer).getVisibility());
    }

    /** What the main screen shows of the stand-in's answers now: the songs, and the programme on air. */
    private String[] expectedTexts() {
        // Built from the stub's own rds and programaAtual, so the expected texts follow the clock
        // as the screen's do. The first is the songs as "title - artist    Próx: title - artist",
        // and the second is the programme name.
        JsonObject rds = stub.rds(stub.radio(AppRun.RADIO));
        JsonObject now = rds.getAsJsonObject("musica_play");
        JsonObject next = rds.getAsJsonObject("musica_next");
        return new String[] {now.get("titulo").getAsString() + " - " + now.get("interprete").getAsString() + "    Próx: "
                + next.get("titulo").getAsString() + " - " + next.get("interprete").getAsString(),
                stub.programaAtual(stub.radio(AppRun.RADIO)).get("nome_programa").getAsString()};
    }

    @Test
    public void mainScreenShowsTheSongsThenTheProgrammeOnAir() throws Exception {
        String[] before = expectedTexts();
        ActivityController<? extends Activity> main = AppRun.start(app);
        TextView song = (TextView) main.get().findViewById(R.id.txtMusica);
        TextView programme = (TextView) main.get().findViewById(R.id.txtRadio);
        // Waits until the programme name is shown, then reads both texts at that moment.
        idleUntil(() -> programme.getText().length() > 0);
        String[] shown = {song.getText().toString(), programme.getText().toString()};
        // the clock may pass into the next song or programme meanwhile
        if (!Arrays.equals(before, shown)) {
            // The expected texts are computed a second time after the screen was read, and the
            // screen must match that later result.
            assertArrayEquals(expectedTexts(), shown);
        }
    }
}
