package br.com.cyroto.rcappmundo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.util.Installation;
import br.com.cyroto.rcappmundo.base.webservice.DownloadImagem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the library's own classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    @Test
    public void chatMessageTypeFollowsTheServersString() {
        ChatMessage message = new ChatMessage();
        message.setType("radio");
        assertEquals(ChatMessage.MessageType.RADIO.ordinal(), message.getType());
        message.setType("ouvinte");
        assertEquals(ChatMessage.MessageType.USER.ordinal(), message.getType());
    }

    @Test
    public void installationIdIsMadeOnceAndKeptInAFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field cached = Installation.class.getDeclaredField("sID");
        cached.setAccessible(true);
        cached.set(null, null);
        String id = Installation.id(context);
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
        // a new process reads the same id back from the file
        cached.set(null, null);
        assertEquals(id, Installation.id(context));
    }

    @Test
    public void downloadFromANullUrlWritesNothing() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
        new DownloadImagem().DownloadFromUrl(null, file.getPath());
        assertFalse(file.exists());
    }
}
