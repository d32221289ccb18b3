// Stand-in for VLC's MediaPlayer: it decodes nothing. play() opens the media's location (a file
// must exist; for a network URL a TCP connection to its host and port must succeed) and, like
// VLC, reports on the main thread after the call returns, with VLC's event numbers.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EncounteredError = 266;
        public static final int Vout = 274;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean released;
    private int volume = 100;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** The display manager is VLC's; this stand-in draws nothing, so any may be given. */
    public void attachViews(VLCVideoLayout surfaceFrame, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Unlike VLC, whose play returns at once, this blocks the caller for up to three seconds while
     * the network connection is tried.
     */
    public void play() {
        if (playing || media == null) {
            return;
        }
        if (canOpen(media.uri)) {
            playing = true;
            post(Event.Playing);
            // Vout follows Playing at once with nothing decoded, unlike VLC, which sends it only
            // when a video output is created.
            post(Event.Vout);
        } else {
            post(Event.EncounteredError);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            post(Event.Paused);
        }
    }

    public void stop() {
        playing = false;
        post(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The value is only stored and reported back; no sound changes.
     */
    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void post(int type) {
        handler.post(() -> {
            if (!released && listener != null) {
                listener.onEvent(new Event(type));
            }
        });
    }

    private static boolean canOpen(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        if (uri.getHost() == null) {
            return false;
        }
        int port = uri.getPort() != -1 ? uri.getPort() : defaultPort(scheme);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int defaultPort(String scheme) {
        switch (scheme) {
            case "rtsp":
                return 554;
            case "rtmp":
                return 1935;
            case "https":
                return 443;
            default:
                return 80;
        }
    }
}
