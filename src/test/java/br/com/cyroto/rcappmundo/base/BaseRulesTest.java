package br.com.cyroto.rcappmundo.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.cyroto.rcappmundo.base.util.Installation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the library's own classes that the apps rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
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
}
