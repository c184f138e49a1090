/*
 * Stand-in for the AAC decoder library's MultiPlayer, which no registry serves. It decodes nothing:
 * it opens the stream URL on a thread of its own and reports through the callback as a player
 * would: started once connected, a PCM feed while bytes arrive, stopped at the end, or the
 * exception that ended it.
 */
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MultiPlayer {
    private final PlayerCallback callback;
    private final int audioBufferCapacityMs;
    private volatile Thread thread;
    private volatile boolean stopped;

    public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    /**
     * Metadata is never read from the stream here.
     */
    public void setMetadataEnabled(boolean enabled) {
    }

    /**
     * The response code is never checked here.
     */
    public void setResponseCodeCheckEnabled(boolean enabled) {
    }

    /**
     * Throws IllegalStateException while an earlier stream still plays, as the library does.
     */
    public synchronized void playAsync(final String url) {
        if (thread != null) {
            throw new IllegalStateException("Player is already playing");
        }
        stopped = false;
        thread = new Thread("MultiPlayer") {
            @Override
            public void run() {
                play(url);
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        stopped = true;
        Thread playing = thread;
        if (playing != null) {
            playing.interrupt();
        }
    }

    private void play(String url) {
        long read = 0;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            callback.playerStarted();
            byte[] buffer = new byte[4096];
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                read += n;
                callback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
            }
            in.close();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            finish();
            callback.playerStopped(read > 0 ? 100 : 0);
        } catch (Exception e) {
            finish();
            callback.playerException(e);
        }
    }

    private synchronized void finish() {
        thread = null;
    }
}
