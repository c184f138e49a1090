package br.com.cyroto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import radioapi.RadioApiStub;

/** Runs the apps as their launcher does, against the web service stand-in. */
public class AppRun {
    public static final int RADIO = 7;

    /** The six apps, as parameters of a test. */
    public static Collection<Object[]> apps() {
        return Arrays.asList(new Object[][] {{"cbntocantins"}, {"difusoraam"}, {"radioclube"},
                {"radiod2fm"}, {"rcappmundo.alvorada"}, {"tradicao"}});
    }

    /** The stand-in, with nothing the apps sent before; and no player status left on the bus. */
    public static RadioApiStub stub() throws Exception {
        // each test is a new process: the default EventBus, whose main-thread poster may still wait
        // for a message that the last test's looper dropped, and Picasso's singleton, with the
        // threads of an earlier test, go
        for (Field singleton : new Field[] {EventBus.class.getDeclaredField("defaultInstance"),
                Picasso.class.getDeclaredField("singleton")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        RadioApiStub stub = RadioApiStub.start();
        stub.reset();
        return stub;
    }

    public static Class<? extends Activity> activity(String app, String name) throws ClassNotFoundException {
        return Class.forName("br.com.cyroto." + app + "." + name).asSubclass(Activity.class);
    }

    /** Lets the main looper run, with the threads that post to it, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            holds = condition.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }

    /** Starts the app's Splash and follows it into the MainLayout that it opens. */
    public static ActivityController<? extends Activity> start(String app) throws Exception {
        Activity splash = Robolectric.buildActivity(activity(app, "Splash")).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** The device finds where it is; MainLayout opens a session with it. */
    public static void locate(Activity main, double latitude, double longitude) throws InterruptedException {
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(locationManager.getBestProvider(new Criteria(), false));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idleUntil(() -> Downloader.getSessionOpened() != null);
    }
}
