/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (not served by any registry, and its native
 * player can't run on the JVM). It hands every call on to android.media.MediaPlayer, the platform's
 * player (Robolectric's fake device under test), and wraps its callbacks in Vitamio's listener
 * types. The rtmp options go on as the platform's headers map.
 * Vitamio's own audio-track calls for info 704 (audioTrackInit, audioInitedOk) have no counterpart
 * on the platform player, which sets up its own audio output: here they do nothing.
 */
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDataSource(String path, Map<String, String> options) throws IOException {
        player.setDataSource(path, options);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public long audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long bufferSize) {
    }

    /**
     * A null listener is wrapped as is here, so the callback throws NullPointerException when it
     * fires; Vitamio clears the listener instead. The same holds for every setter below.
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
