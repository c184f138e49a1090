package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.tradicao.R;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radioapi.RadioApiStub;

/**
 * In each app, the chat button leads through the sign-up to the chat and its history; a refused
 * send still tells so once the chat is left; the schedule and the chat keep one small player.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ChatTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> apps() {
        return AppRun.apps();
    }

    private final String app;

    public ChatTest(String app) {
        this.app = app;
    }

    /** The fragment on the main screen, by its class's simple name. */
    static String screen(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass().getSimpleName();
    }

    /** Fills the sign-up form and sends it. */
    static void signUp(Activity main, String name, String email) {
        ((EditText) main.findViewById(R.id.login_nome)).setText(name);
        ((EditText) main.findViewById(R.id.login_email)).setText(email);
        ((EditText) main.findViewById(R.id.login_ddd)).setText("63");
        ((EditText) main.findViewById(R.id.login_celular)).setText("99999-0000");
        main.findViewById(R.id.btn_login).performClick();
    }

    /** Taps a button of the bottom menu. */
    static void tap(Activity main, int frame) {
        main.findViewById(frame).findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, and signs Ana up through the chat button. */
    private Activity signedUp() throws Exception {
        Activity main = AppRun.start(app).get();
        tap(main, R.id.chatFrame);
        idleUntil(() -> "LoginFragment".equals(screen(main)));

        signUp(main, "Ana", "ana@example.com");
        idleUntil(() -> "ChatFragment".equals(screen(main)));
        return main;
    }

    @Test
    public void signUpThenChat() throws Exception {
        RadioApiStub stub = AppRun.stub();
        Activity main = signedUp();
        assertEquals("63", stub.listener("ana@example.com").get("ddd").getAsString());
        assertEquals("ana@example.com", RCAppApplication.getInstance().getUserDetails().getEmail());

        ListView list = (ListView) main.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        ChatMessage welcome = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals(ChatMessage.MessageType.RADIO.ordinal(), welcome.getType());
        assertEquals("Bem-vindo ao chat da Rádio Exemplo FM!", welcome.getMessage());
        assertNotNull(main.findViewById(R.id.btn_play));
    }

    @Test
    public void aSendRefusedAfterTheChatIsLeftStillShowsItsToast() throws Exception {
        RadioApiStub stub = AppRun.stub();
        Activity main = signedUp();
        // the service forgets Ana, and answers the send only once the chat is left
        stub.reset();
        synchronized (stub) {
            ((EditText) main.findViewById(R.id.chat_message_field)).setText("Alguém aí?");
            main.findViewById(R.id.btn_chat_send).performClick();
            tap(main, R.id.radioFrame);
            assertEquals("RadioFragment", screen(main));
        }
        idleUntil(() -> "Não foi possível enviar, tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The small players on the screen and those left behind, in the fragments and their children. */
    private static int smallPlayers(FragmentManager manager) {
        int count = 0;
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    count += ("SmallPlayerFragment".equals(fragment.getClass().getSimpleName()) ? 1 : 0)
                            + smallPlayers(fragment.getChildFragmentManager());
                }
            }
        }
        return count;
    }

    @Test
    public void theScheduleAndTheChatKeepOneSmallPlayerAcrossVisits() throws Exception {
        AppRun.stub();
        User user = new User();
        user.setNome("Bia");
        user.setEmail("bia@example.com");
        RCAppApplication.getInstance().putUserDetails(user);
        Activity main = AppRun.start(app).get();
        for (int frame : new int[] {R.id.scheduleFrame, R.id.radioFrame, R.id.scheduleFrame, R.id.chatFrame,
                R.id.radioFrame, R.id.chatFrame}) {
            tap(main, frame);
        }
        idleUntil(() -> "ChatFragment".equals(screen(main)));
        assertEquals(1, smallPlayers(((FragmentActivity) main).getSupportFragmentManager()));
    }
}
