/*
 * Calls the app's Downloader and database classes directly against the RadioApiStub and checks
 * what they store and return. A few tests go through the splash to MainLayout instead. Each test
 * takes the stub from AppRun and the app from RCAppApplication.getInstance. downloadDetails
 * fetches the details of radio "7" into the files directory and reports success. The stub sends
 * changes only when the date the app sends differs from the radio's data field, so tests that edit
 * the radio's JSON also set a new data value.
 */
package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.db.ConBancoDeDados;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;
import br.com.cyroto.tradicao.R;

import com.google.gson.JsonArray;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import radioapi.RadioApiStub;

/** The web service's calls that the apps' screens rest on, through the apps' own classes. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private RadioApiStub stub;
    private RCAppApplication app;

    @Before
    public void setUp() throws Exception {
        stub = AppRun.stub();
        app = RCAppApplication.getInstance();
    }

    private boolean downloadDetails() {
        return Downloader.downloadPropaganda(app, "7", app.getFilesDir().getPath());
    }

    @Test
    public void aLocationOpensASessionAndClicksReachTheStandIn() throws Exception {
        // a new process has no session yet
        Field session = Downloader.class.getDeclaredField("sessionOpened");
        // sessionOpened is static, so it is nulled by reflection to start as a new process would,
        // with no session.
        session.setAccessible(true);
        session.set(null, null);
        Activity main = AppRun.start("tradicao").get();
        AppRun.locate(main, -10.25, -48.5);
        // The stub records each session as app|device|latitude|longitude, so the session that was
        // opened must end with the coordinates given to locate.
        assertTrue(stub.sessions().get(Downloader.getSessionOpened()).endsWith("|-10.25|-48.5"));

        main.findViewById(R.id.btn_play_toggle).performClick();
        // The Play tap must reach the stub as a session event whose click is Play.
        idleUntil(() -> stub.clicks().contains("Play"));
    }

    @Test
    public void radioDetailsSurviveARestart() {
        downloadDetails();
        // Calling onCreate again acts as a restart; the name and the streaming URL must come back
        // from what downloadDetails saved.
        app.onCreate();
        assertEquals("Rádio Exemplo FM", RCAppApplication.getInstance().getRadioDetails().getNomeFantasia());
        assertEquals(stub.radio(AppRun.RADIO).get("streaming").getAsString(),
                RCAppApplication.getInstance().getRadioDetails().getStreaming());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aDenserScreenGetsTheLogoAndTheSplashToo() {
        // appInfo offers only mdpi, hdpi and xhdpi images, so this checks that both files still
        // download at xxhdpi.
        assertTrue(downloadDetails());
        for (String image : new String[] {"logo.png", "splash.png"}) {
            assertTrue(image, new File(app.getFilesDir(), image).length() > 0);
        }
    }

    @Test
    public void withNoSongOnAirTheRotatingTextStands() {
        // An empty playlist makes rds answer with no songs, so the rotating text is returned
        // instead.
        stub.radio(AppRun.RADIO).add("playlist", new JsonArray());
        downloadDetails();
        assertEquals("A rádio que toca você", Downloader.getInformacoesRDS(app));
    }

    @Test
    public void aScheduleEntryWithoutItsIdStillLetsTheSplashOpenTheMainScreen() throws Exception {
        // An empty Idp on the first programme must not keep the splash from reaching MainLayout.
        stub.radio(AppRun.RADIO).getAsJsonArray("semana").get(0).getAsJsonObject().addProperty("Idp", "");
        Activity main = AppRun.start("tradicao").get();
        assertEquals(br.com.cyroto.tradicao.MainLayout.class, main.getClass());
    }

    @Test
    public void appInfoReportsAnUpdateOnlyForANewDate() {
        assertTrue(downloadDetails());
        // Changing only textorotativo leaves the date unchanged, so appInfo answers status 0 and
        // the old text stays. A new data value makes it send the whole record.
        stub.radio(AppRun.RADIO).addProperty("textorotativo", "Novidade");
        assertTrue(downloadDetails());
        assertEquals("A rádio que toca você", app.getRadioDetails().getTextoRotativo());

        stub.radio(AppRun.RADIO).addProperty("data", "2026-12-02 09:00:00");
        assertTrue(downloadDetails());
        assertEquals("Novidade", app.getRadioDetails().getTextoRotativo());
    }

    @Test
    public void withTheServiceDownTheSplashStillOpensTheMainScreen() throws Exception {
        // With the server stopped, the download fails and the splash must still open MainLayout.
        // The finally block starts the server again so that later tests find it.
        RadioApiStub.stop();
        try {
            assertFalse(downloadDetails());
            Activity main = AppRun.start("tradicao").get();
            assertEquals(br.com.cyroto.tradicao.MainLayout.class, main.getClass());
        } finally {
            RadioApiStub.start();
        }
    }

    @Test
    public void downloadDadosKeepsTheRadioInTheDatabase() {
        // loadInBackground runs here on the test thread. Its answer's fields must land in
        // ConBancoDeDados and its logo in logo.jpg.
        new Downloader.DownloadDados(app, "7", app.getFilesDir().getPath()).loadInBackground();
        ConBancoDeDados db = new ConBancoDeDados(app);
        assertEquals(stub.radio(AppRun.RADIO).get("data").getAsString(), db.getDate());
        assertEquals("Peça sua música:", db.getSMS());
        assertEquals("Estou ouvindo a Rádio Exemplo FM", db.getCompartilhamento());
        assertTrue(new File(app.getFilesDir(), "logo.jpg").length() > 0);
    }

    @Test
    public void downloadDadosShowsItsToastFromTheMainThreadWhenTheAnswerIsNotJson() throws Exception {
        // the service fails on a radio without its date, and answers with its error's text
        stub.radio(AppRun.RADIO).remove("data");
        // on a thread without a Looper, as the loader's
        FutureTask<String[]> load = new FutureTask<>(
                new Downloader.DownloadDados(app, "7", app.getFilesDir().getPath())::loadInBackground);
        // The load runs on a plain thread, so its toast has to be posted to the main looper, which
        // is idled before the toast is read.
        new Thread(load).start();
        load.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doFavShowIsKeptByTheStandInForAutomaticAndManualSchedules() {
        downloadDetails();
        Schedule show = new Schedule();
        show.setNomePrograma("Tarde Show");
        show.setDiaSemana(1);
        show.setHoraInicio("13:00");
        show.setHoraFinal("18:00");
        // Favourites one show under an automatic schedule and one under a manual schedule. The
        // stub keys the first by programme name and day and the second by its programacao value.
        assertTrue(Downloader.doFavShow(5, true, show));
        assertTrue(Downloader.doFavShow(5, false, show));

        // An empty programacao together with a new date switches the radio to a manual schedule,
        // and favouriting must still succeed.
        stub.radio(AppRun.RADIO).addProperty("programacao", "");
        stub.radio(AppRun.RADIO).addProperty("data", "2026-12-03 09:00:00");
        downloadDetails();
        assertFalse(app.getRadioDetails().getProgramacaoAutomatica());
        assertTrue(Downloader.doFavShow(5, true, show));
    }

    @Test
    public void aManualScheduleKeepsItsDatesAfterARestartWithNoUpdate() throws Exception {
        stub.radio(AppRun.RADIO).addProperty("programacao", "");
        AppRun.start("tradicao");
        // a new process, with the details saved
        app.onCreate();
        AppRun.start("tradicao");
        // Two calls to programacaomanual, one for each start: a restart with no update still
        // fetches the manual schedule, so every show keeps a dd/MM/yyyy date.
        assertEquals(2, stub.calls("webservice/programacao/programacaomanual"));
        for (Schedule show : RCAppApplication.getInstance().getRadioDetails().getProgramacao()) {
            assertTrue(show.getData().matches("\\d\\d/\\d\\d/\\d{4}"));
        }
    }
}
