/*
 * The post methods tag each WeChat answer with its Type and pass it to the single static listener,
 * on the caller's thread. setListener replaces any earlier listener, and answers posted while none
 * is set are dropped.
 */
package com.zalrevio.plugin.weixin;

/**
 * Hands WeChat's answers to the listener that the app registered.
 */
public class WeixinEvent {
    public enum Type { AUTH, SHARE, PAY, MINI_PROGRAM }

    public interface Listener {
        void onEvent(Type type, int code, Object data);
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        WeixinEvent.listener = listener;
    }

    public static void postAuth(int code, Object data) {
        post(Type.AUTH, code, data);
    }

    public static void postShare(int code, String msg) {
        post(Type.SHARE, code, msg);
    }

    public static void postPay(int code, String data) {
        post(Type.PAY, code, data);
    }

    public static void postMiniProgram(String extMsg) {
        // Mini-program answers carry no code of their own, so 0 is sent.
        post(Type.MINI_PROGRAM, 0, extMsg);
    }

    private static void post(Type type, int code, Object data) {
        // Reading the field once keeps a concurrent setListener(null) from landing between the
        // check and the call.
        Listener current = listener;
        if (current != null) {
            current.onEvent(type, code, data);
        }
    }
}
