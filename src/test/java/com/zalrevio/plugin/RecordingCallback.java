/*
 * A Cordova CallbackContext for tests. sendPluginResult stores each result with its message text,
 * and await blocks the test until enough results have arrived. webView and plugin reach Cordova's
 * web view by reflection, to get a plug-in as a call from the page would.
 */
package com.zalrevio.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's side of a plug-in call: keeps every result the plug-in sends.
 */
public class RecordingCallback extends CallbackContext {
    public final List<PluginResult> results = new ArrayList<>();
    /**
     * String results are kept as raw text and others as Cordova's JSON text, in the order
     * received.
     */
    public final List<String> messages = new ArrayList<>();

    public RecordingCallback(CordovaWebView webView) {
        // "test" is the callback id passed to Cordova.
        super("test", webView);
    }

    /** The web view that Cordova built for the activity (CordovaActivity keeps it protected). */
    public static CordovaWebView webView(CordovaActivity activity) throws ReflectiveOperationException {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        // appView is protected, so reflection lifts the access check.
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** The plug-in as Cordova's PluginManager hands it to a call from the page. */
    public static CordovaPlugin plugin(CordovaActivity activity, String service) throws ReflectiveOperationException {
        return webView(activity).getPluginManager().getPlugin(service);
    }

    /** Waits for the results of a plug-in that answers from Cordova's thread pool. */
    public synchronized void await(int count) throws InterruptedException {
        // Gives up after 20 seconds without failing, so callers must check results.size()
        // themselves.
        long end = System.currentTimeMillis() + 20000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            // wait releases the lock so that sendPluginResult can add results. Its notifyAll, or
            // the 200 ms timeout, leads to the count being checked again.
            wait(200);
        }
    }

    @Override
    public synchronized void sendPluginResult(PluginResult result) {
        results.add(result);
        // For string results getMessage answers the JSON-quoted text, so getStrMessage is used to
        // keep the raw string that tests compare.
        messages.add(result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage());
        notifyAll();
    }
}
