/*
 * Each test starts MainActivity with an ACTION_VIEW intent, then registers a RecordingCallback
 * through the MDeepLink plug-in's registerCallback action. It then checks which link reaches that
 * callback. The expected strings show that smartengineer links get flag, linktype=path and
 * login_type appended when they are absent. Other schemes, or no link at all, give no result. A
 * link from a later intent goes to the callback registered earlier.
 */
package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zalrevio.smartengineer.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MDeepLinkTest {

    private static ActivityController<MainActivity> launch(String link) {
        // A null link gives an intent with no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // setup() takes the activity through create, start, resume and visible, so Cordova and its
        // plug-ins exist when it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static RecordingCallback register(MainActivity activity) throws Exception {
        RecordingCallback callback = new RecordingCallback(RecordingCallback.webView(activity));
        // registerCallback must report the action as handled.
        assertTrue(RecordingCallback.plugin(activity, "MDeepLink").execute("registerCallback", new JSONArray(), callback));
        return callback;
    }

    @Test
    public void launchLinkGetsTheMissingParameters() throws Exception {
        assertEquals("smartengineer://open?id=7&flag=&linktype=path&login_type=",
                register(launch("smartengineer://open?id=7").get()).messages.get(0));
        // The expected string shows that an existing FLAG=1 stops flag= from being appended, so
        // upper and lower case are treated alike.
        assertEquals("smartengineer://open?id=7&FLAG=1&linktype=path&login_type=",
                register(launch("smartengineer://open?id=7&FLAG=1").get()).messages.get(0));
        RecordingCallback callback = register(launch("smartengineer://open").get());
        assertEquals("smartengineer://open?flag=&linktype=path&login_type=", callback.messages.get(0));
        // The first result keeps the callback open, which later links depend on.
        assertTrue(callback.results.get(0).getKeepCallback());
    }

    @Test
    public void otherSchemeOrNoLinkGivesNothing() throws Exception {
        assertTrue(register(launch("https://example.com/open?id=7").get()).results.isEmpty());
        assertTrue(register(launch(null).get()).results.isEmpty());
    }

    @Test
    public void linkWhileRunningReachesTheKeptCallback() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        RecordingCallback callback = register(controller.get());
        // newIntent delivers a link to the running activity after the callback is registered.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smartengineer://open?id=8")));
        assertEquals("smartengineer://open?id=8&flag=&linktype=path&login_type=", callback.messages.get(0));
    }
}
