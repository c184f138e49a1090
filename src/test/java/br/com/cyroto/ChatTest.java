package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.tradicao.R;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import radioapi.RadioApiStub;

/** In each app, the chat button leads through the sign-up to the chat and its history. */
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

    @Test
    public void signUpThenChat() throws Exception {
        RadioApiStub stub = AppRun.stub();
        Activity main = AppRun.start(app).get();
        main.findViewById(R.id.chatFrame).findViewById(R.id.menu_button).performClick();
        idleUntil(() -> "LoginFragment".equals(screen(main)));

        signUp(main, "Ana", "ana@example.com");
        idleUntil(() -> "ChatFragment".equals(screen(main)));
        assertEquals("63", stub.listener("ana@example.com").get("ddd").getAsString());
        assertEquals("ana@example.com", RCAppApplication.getInstance().getUserDetails().getEmail());

        ListView list = (ListView) main.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        ChatMessage welcome = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals(ChatMessage.MessageType.RADIO.ordinal(), welcome.getType());
        assertEquals("Bem-vindo ao chat da Rádio Exemplo FM!", welcome.getMessage());
        assertNotNull(main.findViewById(R.id.btn_play));
    }
}
