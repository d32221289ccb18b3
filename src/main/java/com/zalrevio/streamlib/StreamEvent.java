/*
 * One static listener receives every post, on the posting thread, and a later setListener call
 * replaces it. Events posted while no listener is set are lost.
 */
package com.zalrevio.streamlib;

/**
 * Hands the player's events (code, data) to the listener that the library's caller registered.
 * 0 created, 1 url failed, 2 destroyed, 3 PTZ direction changed, 4 PTZ released.
 */
public class StreamEvent {
    public interface Listener {
        void onEvent(int code, Object data);
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        StreamEvent.listener = listener;
    }

    public static void post(int code) {
        // Sends null as the data.
        post(code, null);
    }

    public static void post(int code, Object data) {
        Listener current = listener;
        if (current != null) {
            current.onEvent(code, data);
        }
    }
}
