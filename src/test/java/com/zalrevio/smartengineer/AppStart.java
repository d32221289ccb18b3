/*
 * Launches MainActivity under Robolectric as a launcher tap would, or as an opened link when the
 * link system property is set. It then prints the class that each plug-in declared in config.xml
 * resolves to, and what MDeepLink answers to registerCallback. It asserts nothing, so its output
 * is only for reading.
 */
package com.zalrevio.smartengineer;

import android.content.Intent;
import android.net.Uri;

import com.zalrevio.plugin.RecordingCallback;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would (README): mvn -B -q test -Dtest=AppStart [-Dlink=URL].
 * The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        // Without the property the intent is ACTION_MAIN; with it, ACTION_VIEW carries the parsed
        // URI as its data.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() takes the activity through create, start and resume, so its plug-ins can be
        // looked up from it below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            System.out.println("plug-in " + entry.service + ": "
                    + RecordingCallback.plugin(activity, entry.service).getClass().getName());
        }
        // what the page does once it has loaded
        RecordingCallback callback = new RecordingCallback(RecordingCallback.webView(activity));
        // The callback wraps the activity's web view, so anything the plug-in sends back lands in
        // messages.
        RecordingCallback.plugin(activity, "MDeepLink").execute("registerCallback", new JSONArray(), callback);
        System.out.println("registerCallback answered: " + (callback.messages.isEmpty() ? "nothing" : callback.messages));
    }
}
