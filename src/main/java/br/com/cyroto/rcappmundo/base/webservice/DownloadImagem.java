package br.com.cyroto.rcappmundo.base.webservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image from a URL into a file, replacing the file.
 */
public class DownloadImagem {
    private static final String LOG_TAG = "RCAppMundoDownloadImagem";

    /**
     * A null URL does nothing; a failed download is logged and leaves the file as it was.
     */
    public void DownloadFromUrl(String imageURL, String fileName) {
        if (imageURL == null) return;

        try {
            InputStream is = new URL(imageURL).openStream();
            byte[] bytes = readAll(is);
            is.close();

            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.close();
            Log.i(LOG_TAG, "downloaded " + imageURL + " to " + fileName);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error: " + e, e);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
