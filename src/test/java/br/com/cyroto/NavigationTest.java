/*
 * Checks the schedule, drawer, bottom menu, sharing, SMS and web pages, running each test in a
 * different app, with the stub reset before each. Views are reached through the tradicao R ids,
 * and frame looks names up in that package too. Helpers tap bottom-menu frames and idle the
 * looper, read which menu highlights are visible, build schedule rows fresh, and step the drawer's
 * animation by hand. Dates and weekdays come from the device clock, so expected values are
 * computed from today.
 */
package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static br.com.cyroto.ChatTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.tradicao.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioapi.RadioApiStub;

/** Schedule, drawer, bottom menu, sharing, SMS and web pages; each in another of the apps. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * The order here sets the order of the names in highlighted's result.
     */
    private static final String[] FRAMES = {"radioFrame", "chatFrame", "scheduleFrame", "smsFrame"};
    private RadioApiStub stub;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        stub = AppRun.stub();
    }

    private View frame(String name) {
        // Resolves an id by name in the tradicao package; the tests use these ids in every app
        // they start.
        return main.findViewById(main.getResources().getIdentifier(name, "id", "br.com.cyroto.tradicao"));
    }

    private void tap(String frame) {
        ChatTest.tap(main, frame(frame).getId());
    }

    private String highlighted() {
        // Concatenating lets one equality check prove that exactly one frame is lit: two lit
        // frames give joined names, and none gives the empty string.
        String shown = "";
        for (String name : FRAMES) {
            if (frame(name).findViewById(R.id.menu_highlight).getVisibility() == View.VISIBLE) {
                shown += name;
            }
        }
        return shown;
    }

    private ListView rows() {
        return (ListView) main.findViewById(R.id.schedule_listview);
    }

    /** Lays the list's rows out, as a screen would. */
    private View row(int position) {
        // A null convertView makes the adapter build a new row from its data on every call, so a
        // row's state comes from the data, not from a recycled view.
        return rows().getAdapter().getView(position, null, rows());
    }

    private static int today() {
        // Date.getDay counts 0 for Sunday through 6 for Saturday in local time. Adding one and
        // taking the remainder by 7 wraps Saturday to Sunday.
        return new Date().getDay();
    }

    @Test
    public void scheduleShowsTodaysProgrammesAndKeepsFavouritesAcrossRowsAndRestarts() throws Exception {
        main = AppRun.start("difusoraam").get();
        tap("scheduleFrame");
        // The header shows today as day/month/year and the weekday name in upper case, both in the
        // default locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) main.findViewById(R.id.txtData)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()).toUpperCase(),
                ((TextView) main.findViewById(R.id.txtDiaSemana)).getText().toString());
        assertNotNull(main.findViewById(R.id.btn_play));
        // six rows a day; the news comes twice, at 12:00 and at 18:00
        assertEquals(6, rows().getAdapter().getCount());
        assertEquals("GIRO DE NOTÍCIAS", ((TextView) row(2).findViewById(R.id.nome_programa)).getText().toString());

        // Favouriting the news in row 2 also checks row 4, the same programme's other airing, but
        // not row 3. So a favourite follows the programme, not the row.
        row(2).findViewById(R.id.fav).performClick();
        assertTrue(((ToggleButton) row(4).findViewById(R.id.fav)).isChecked());
        assertFalse(((ToggleButton) row(3).findViewById(R.id.fav)).isChecked());

        // Rerunning the application's onCreate reloads saved state as a restart would; leaving and
        // reopening the schedule rebuilds its rows from that state.
        RCAppApplication.getInstance().onCreate();
        tap("radioFrame");
        tap("scheduleFrame");
        assertTrue(((ToggleButton) row(4).findViewById(R.id.fav)).isChecked());

        // Row 3's share button opens a chooser whose wrapped intent names that row's programme.
        row(3).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("Estou ouvindo Tarde Show na Rádio", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Schedule show(int id, int weekday, String date) {
        // A null date makes a weekly show; a date pins the show to that day.
        Schedule show = new Schedule();
        show.setId(id);
        show.setNomePrograma("Programa " + id);
        show.setDiaSemana(weekday);
        show.setData(date);
        return show;
    }

    @Test
    public void scheduleFiltersByWeekdayAndByTheDateOfAManualSchedule() throws Exception {
        main = AppRun.start("radiod2fm").get();
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        ArrayList<Schedule> week = new ArrayList<>();
        // Show 1 airs today every week, show 2 tomorrow, show 3 today with today's date, and show
        // 4 today but dated next week. Only 1 and 3 should be listed, in that order.
        week.add(show(1, today(), null));
        week.add(show(2, (today() + 1) % 7, null));
        week.add(show(3, today(), format.format(new Date())));
        week.add(show(4, today(), format.format(nextWeek.getTime())));
        // Set after the app starts but before the schedule opens, so the fragment builds its rows
        // from this list.
        RCAppApplication.getInstance().getRadioDetails().setProgramacao(week);

        tap("scheduleFrame");
        assertEquals(2, rows().getAdapter().getCount());
        // getItemId gives the show's id, which tells which entries passed the filter.
        assertEquals(1, rows().getAdapter().getItemId(0));
        assertEquals(3, rows().getAdapter().getItemId(1));
        assertEquals(View.GONE, main.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void scheduleWithNothingTodayShowsTheEmptyNote() throws Exception {
        // The stub's programmes are edited before the app starts and loads the radio. Every
        // programme moves to tomorrow only, so nothing airs today.
        for (JsonElement programme : stub.radio(AppRun.RADIO).getAsJsonArray("semana")) {
            JsonArray days = new JsonArray();
            days.add((today() + 1) % 7);
            programme.getAsJsonObject().add("Dias", days);
        }
        main = AppRun.start("radioclube").get();
        tap("scheduleFrame");
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());
    }

    /** Steps the drawer's animation, as frames drawn would. */
    private DrawerLayout settle() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Sixty steps of 16 ms cover about a second; each computeScroll moves the drawer along its
        // settling scroll.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer;
    }

    private void drawerEntry(int position) {
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        // A freshly built view stands in for the tapped row, and the position doubles as the id.
        // Idling then runs the fragment change the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerOpensClosesAndRunsItsEntries() throws Exception {
        main = AppRun.start("radioclube").get();
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        View entry = list.getAdapter().getView(2, null, list);
        assertEquals("PROGRAMAÇÃO", ((TextView) entry.findViewById(R.id.drawer_item_title)).getText().toString());
        assertNotNull(((ImageView) entry.findViewById(R.id.drawer_item_icon)).getDrawable());

        main.findViewById(R.id.btOpenDrawer).performClick();
        assertTrue(settle().isDrawerOpen(list));
        // Back with the drawer open closes the drawer instead of finishing the activity.
        main.onBackPressed();
        assertFalse(settle().isDrawerOpen(list));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btOpenDrawer).performClick();
        settle();
        // Pressing the open button on an open drawer closes it.
        main.findViewById(R.id.btOpenDrawer).performClick();
        assertFalse(settle().isDrawerOpen(list));

        // Position 4 is the share entry, which starts a chooser instead of changing the screen, so
        // it has no expected fragment.
        String[] screens = {"RadioFragment", "LoginFragment", "ScheduleFragment", "SiteFragment", null,
                "FacebookFragment", "TwitterFragment", "AboutFragment"};
        for (int position = 0; position < screens.length; position++) {
            drawerEntry(position);
            if (screens[position] != null) {
                assertEquals(screens[position], screen(main));
            }
        }
        // After its entries have run, the drawer is closed.
        assertFalse(settle().isDrawerOpen(list));
    }

    @Test
    public void theBottomMenuHighlightsOneButtonAndSmsOpensTheSmsApp() throws Exception {
        main = AppRun.start("radiod2fm").get();
        assertEquals("radioFrame", highlighted());
        tap("chatFrame");
        assertEquals("LoginFragment", screen(main));
        assertEquals("chatFrame", highlighted());
        tap("scheduleFrame");
        assertEquals("ScheduleFragment", screen(main));
        assertEquals("scheduleFrame", highlighted());
        tap("radioFrame");
        assertEquals("RadioFragment", screen(main));
        assertEquals("radioFrame", highlighted());

        tap("smsFrame");
        // SMS opens the messaging app with a number and preset text. The highlight stays on the
        // radio button because the screen does not change.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.fromParts("sms", "49124", null), sms.getData());
        assertEquals("Peça sua música: ", sms.getStringExtra("sms_body"));
        assertEquals("radioFrame", highlighted());

        // Drawer entry 3 opens the site page, which has no menu button, so no frame is lit.
        drawerEntry(3);
        assertEquals("", highlighted());
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits inside the intent that the chooser wraps.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theShareButtonAndTheDrawerShareTheRadiosText() throws Exception {
        main = AppRun.start("cbntocantins").get();
        main.findViewById(R.id.btn_share).performClick();
        assertEquals("Estou ouvindo a Rádio Exemplo FM", sharedText(shadowOf(main).getNextStartedActivity()));
        drawerEntry(4);
        // Drawer entry 4 shares the same text as the share button.
        assertEquals("Estou ouvindo a Rádio Exemplo FM", sharedText(shadowOf(main).getNextStartedActivity()));
    }

    private String pageOf(int drawerPosition) {
        drawerEntry(drawerPosition);
        // Reads the URL the WebView last loaded; the page fragment loads it when its view is
        // created.
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPagesOpenWithTheRadiosAddressesAndSendTheirClicks() throws Exception {
        main = AppRun.start("rcappmundo.alvorada").get();
        // The location makes MainLayout open a session, and the test waits for it before visiting
        // any page.
        AppRun.locate(main, -23.5, -46.6);
        JsonObject radio = stub.radio(AppRun.RADIO);
        assertEquals(radio.get("website").getAsString(), pageOf(3));
        assertEquals(radio.get("facebook").getAsString(), pageOf(5));
        assertEquals(radio.get("twitter").getAsString(), pageOf(6));
        // The about page's address is the aboutURL string followed by the radio's app colour.
        assertEquals(main.getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp(), pageOf(7));
        // Clicks reach the service from background threads, so the test waits for them; the about
        // page's click is not checked.
        idleUntil(() -> stub.clicks().containsAll(Arrays.asList("Site", "Facebook", "Twitter")));
    }
}
