/*
 * Drives the tradicao app's chat against the stub service; each test starts with a reset service
 * and cleared event-bus and image-loader singletons. The helpers build on each other: openChat
 * starts the app and taps the chat button, signedUp then submits the form and waits for the single
 * history message, and send types a text and clicks send. Assertions wait through idleUntil
 * because sign-up, sending and polling answer from background threads.
 */
package br.com.cyroto;

import static br.com.cyroto.AppRun.idleUntil;
import static br.com.cyroto.ChatTest.screen;
import static br.com.cyroto.ChatTest.signUp;
import static br.com.cyroto.ChatTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.tradicao.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radioapi.RadioApiStub;

/** The chat's rules and error paths, in one app. */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {
    private RadioApiStub stub;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so call counters such as the one for chatSend start from zero.
        stub = AppRun.stub();
    }

    private void openChat() throws Exception {
        main = AppRun.start("tradicao").get();
        tap(main, R.id.chatFrame);
    }

    private ListAdapter messages() {
        return ((ListView) main.findViewById(R.id.list_view)).getAdapter();
    }

    private ChatMessage last() {
        // Callers wait for a count first; on an empty list this index would be -1.
        return (ChatMessage) messages().getItem(messages().getCount() - 1);
    }

    private void signedUp() throws Exception {
        openChat();
        signUp(main, "Ana", "ana@example.com");
        // The count of one is the welcome message from the history, so later checks expect two
        // after one more message.
        idleUntil(() -> "ChatFragment".equals(screen(main)) && messages().getCount() == 1);
    }

    private void send(String text) {
        ((EditText) main.findViewById(R.id.chat_message_field)).setText(text);
        main.findViewById(R.id.btn_chat_send).performClick();
    }

    @Test
    public void aSignUpWithoutNameIsRefused() throws Exception {
        openChat();
        signUp(main, "", "ana@example.com");
        // The answer reaches the toast through a background thread, so the test polls for it. The
        // screen stays on the form because the chat opens only on success.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Não foi possível cadastrar. Preencha nome e e-mail.", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginFragment", screen(main));
    }

    @Test
    public void aSavedListenerGoesStraightToTheChatAfterARestart() throws Exception {
        User user = new User();
        user.setNome("Bia");
        user.setEmail("bia@example.com");
        RCAppApplication.getInstance().putUserDetails(user);
        RCAppApplication.getInstance().saveUserDetails();
        // Rerunning the application's onCreate reloads the saved user as a restart would. The
        // LoginFragment opened by the chat button then finds the e-mail and moves on without a
        // form being filled.
        RCAppApplication.getInstance().onCreate();

        openChat();
        idleUntil(() -> "ChatFragment".equals(screen(main)));
    }

    @Test
    public void aSentMessageJoinsTheListOnTheRight() throws Exception {
        signedUp();
        send("Toca Asa Branca!");
        idleUntil(() -> messages().getCount() == 2);
        assertEquals("Toca Asa Branca!", last().getMessage());
        assertEquals(ChatMessage.MessageType.USER.ordinal(), last().getType());
        // The field is emptied after a send, and the service saw exactly one chatSend call.
        assertEquals("", ((EditText) main.findViewById(R.id.chat_message_field)).getText().toString());
        assertEquals(1, stub.calls("webservice/chat/chatSend"));
    }

    @Test
    public void aRefusedSendShowsTheToast() throws Exception {
        signedUp();
        // Resetting after sign-up makes the service forget the listener, so the send is refused. A
        // count still at one shows that the refused text is not added to the list.
        stub.reset();
        send("Alguém aí?");
        idleUntil(() -> "Não foi possível enviar, tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, messages().getCount());
    }

    @Test
    public void pollingBringsTheRadiosNewMessageUntilTheScreenIsLeft() throws Exception {
        signedUp();
        stub.addRadioMessage(AppRun.RADIO, "Promoção no ar!");
        // Advances the looper clock so a scheduled poll falls due; its answer then arrives from a
        // background thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> messages().getCount() == 2);
        assertEquals("Promoção no ar!", last().getMessage());
        assertEquals(ChatMessage.MessageType.RADIO.ordinal(), last().getType());

        main.findViewById(R.id.radioFrame).findViewById(R.id.menu_button).performClick();
        idleUntil(() -> "RadioFragment".equals(screen(main)));
        // Counted after the screen change. Eleven more seconds of looper time, plus a short real
        // sleep for any thread still running, must leave the count unchanged, which shows polling
        // stopped.
        int polls = stub.calls("webservice/chat/chatReceive");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(300);
        assertEquals(polls, stub.calls("webservice/chat/chatReceive"));
    }

    @Test
    public void chatAdapterPicksTheCellByTypeAndRecyclesOnlyItsOwnType() throws Exception {
        // Only provides a started activity that the adapter can inflate cells with.
        openChat();
        ArrayList<ChatMessage> list = new ArrayList<>();
        for (ChatMessage.MessageType type : ChatMessage.MessageType.values()) {
            ChatMessage message = new ChatMessage();
            message.setType(type);
            message.setMessage(type.name());
            message.setAvatarUrl(RadioApiStub.HOST + "/avatar.png");
            list.add(message);
        }
        // Repeating the first message at the end lets a radio cell be offered back for a message
        // of its own type.
        list.add(list.get(0));
        ChatAdapter adapter = new ChatAdapter(main, list);
        FrameLayout parent = new FrameLayout(main);

        View radio = adapter.getView(0, null, parent);
        // the radio's cell has its picture first, on the left; the listener's has it last
        assertEquals(R.id.chat_sender_pic, ((ViewGroup) radio).getChildAt(0).getId());
        // Offered the radio cell for a listener message, the adapter builds a new cell instead of
        // reusing the wrong layout.
        View user = adapter.getView(1, radio, parent);
        assertNotSame(radio, user);
        assertEquals(R.id.chat_sender_pic, ((ViewGroup) user).getChildAt(1).getId());
        assertSame(radio, adapter.getView(2, radio, parent));
    }
}
