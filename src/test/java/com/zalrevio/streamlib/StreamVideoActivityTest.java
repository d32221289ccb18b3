/*
 * Drives StreamVideoActivity under Robolectric and checks what it reports through StreamEvent and
 * what it shows on screen. The RTSP server is a loopback socket that accepts connections but never
 * replies. Each test starts the activity the way a caller would, through
 * StreamVideoActivity.start, using the intent that call launched. After each start and each click
 * the test idles the main looper, so posted work has run before it asserts. The listener records
 * every event as "code" or "code data" in events, and the tests compare these strings.
 */
package com.zalrevio.streamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.streamlib.bean.OptionsParams;
import com.zalrevio.streamlib.player.LandscapeRealPlayController;
import com.zalrevio.streamlib.player.PlayerView;
import com.zalrevio.streamlib.view.CheckedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StreamVideoActivityTest {
    private final List<String> events = new ArrayList<>();
    private ServerSocket stream;
    private String streamUrl;

    @Before
    public void setUp() throws Exception {
        // Null data gives just the code, e.g. "2"; otherwise code and text, e.g. "1 网络异常或URL错误".
        StreamEvent.setListener((code, data) -> events.add(data == null ? "" + code : code + " " + data));
        // Port 0 picks a free port, and the socket is bound to loopback only. It is never accepted
        // from or written to, yet the tests expect the player to report playing.
        stream = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        streamUrl = "rtsp://127.0.0.1:" + stream.getLocalPort() + "/live";
    }

    @After
    public void tearDown() throws Exception {
        StreamEvent.setListener(null);
        stream.close();
    }

    private static OptionsParams options(boolean showInterface, boolean enablePtz) {
        OptionsParams options = new OptionsParams();
        options.setShowInterface(showInterface);
        options.setEnablePtz(enablePtz);
        // The tip text is only set when PTZ is off; portraitPadReportsDirectionsOrTheTip expects
        // it as a toast.
        options.setUnablePtzTips(enablePtz ? null : "no ptz here");
        return options;
    }

    private static ActivityController<StreamVideoActivity> start(String url, OptionsParams options) {
        // A plain activity acts as the caller, so the intent that start launches can be read back
        // from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StreamVideoActivity.start(caller, url, options);
        ActivityController<StreamVideoActivity> controller =
                Robolectric.buildActivity(StreamVideoActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // Without this idle, work posted during start-up would not yet have run when the tests
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rotate(ActivityController<StreamVideoActivity> controller, int orientation) {
        // The current configuration is copied so that only the orientation differs;
        // configurationChange then delivers it as a real rotation would.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static View landscape(Activity activity) {
        // Child 0 of player_controller is the portrait control bar and child 1 the landscape one,
        // as controlsPauseMuteAndSwitchOrientation asserts.
        return ((ViewGroup) activity.findViewById(R.id.player_controller)).getChildAt(1);
    }

    private static MediaPlayer player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getMediaPlayer();
    }

    /**
     * Presses at the pad's centre, makes one move to (toX, toY), then ends there with endAction,
     * with the events 10 ms apart. Moving to (0, height/2) is a drag straight left from the
     * centre.
     */
    private static void drag(View pad, float toX, float toY, int endAction) {
        long now = SystemClock.uptimeMillis();
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, endAction, toX, toY, 0));
    }

    @Test
    public void playsAnOpenStreamAndReportsOneThatFails() throws Exception {
        Activity activity = start(streamUrl, options(true, true)).get();
        // Code 0 comes first even for a stream that goes on to fail.
        assertEquals("0", events.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.player_state_controller).getVisibility());
        assertFalse(((CheckedImageView) activity.findViewById(R.id.btn_play)).isChecked());
        assertTrue(player(activity).isPlaying());

        // Binding a free port and then closing it leaves a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        events.clear();
        activity = start("rtsp://127.0.0.1:" + closed.getLocalPort() + "/live", options(true, true)).get();
        // A refused connection gives 0, then code 1 with a network or URL error text. The play
        // button then shows checked, where it showed unchecked while playing.
        assertEquals(List.of("0", "1 网络异常或URL错误"), events);
        assertEquals(activity.getString(R.string.streamplayer_url_error),
                ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        assertTrue(((CheckedImageView) activity.findViewById(R.id.btn_play)).isChecked());
    }

    @Test
    public void controlsPauseMuteAndSwitchOrientation() {
        ActivityController<StreamVideoActivity> controller = start(streamUrl, options(true, true));
        StreamVideoActivity activity = controller.get();
        click(activity.findViewById(R.id.btn_play));
        assertFalse(player(activity).isPlaying());
        click(activity.findViewById(R.id.btn_play));
        assertTrue(player(activity).isPlaying());
        click(activity.findViewById(R.id.btn_sound));
        // Muting sets the volume to 0, and unmuting restores it to 100.
        assertEquals(0, player(activity).getVolume());
        click(activity.findViewById(R.id.btn_sound));
        assertEquals(100, player(activity).getVolume());

        click(activity.findViewById(R.id.btn_full_screen));
        // Full screen only requests landscape; the controls swap only once rotate delivers the new
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        View landscape = landscape(activity);
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.player_controller)).getChildAt(0).getVisibility());

        click(landscape.findViewById(R.id.btn_video_level));
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.landscape_right_controller).getVisibility());
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.video_level_controller).getVisibility());
        // The first back press closes the open right-hand panel.
        activity.onBackPressed();
        assertEquals(View.GONE, landscape.findViewById(R.id.landscape_right_controller).getVisibility());
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.landscape_controller).getVisibility());
        // The second returns to portrait without finishing the activity.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        // With showInterface false, a back press finishes the activity at once.
        StreamVideoActivity hidden = start(streamUrl, options(false, true)).get();
        hidden.onBackPressed();
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void portraitPadReportsDirectionsOrTheTip() throws Exception {
        View pad = start(streamUrl, options(true, true)).get().findViewById(R.id.bottom_container).findViewById(R.id.yun_tai_view);
        // The pad must already be laid out with a real size, or drag would start at (0,0).
        assertTrue(pad.getWidth() > 0);
        events.clear();
        // Dragging left from the centre gives code 3 with JSON going from lastDirection -1 to
        // newDirection 0, and the release ends with "4 0".
        drag(pad, 0, pad.getHeight() / 2f, MotionEvent.ACTION_UP);
        assertEquals("3", events.get(0).substring(0, 1));
        // Skips the code and its space ("3 ") to reach the JSON.
        org.json.JSONObject change = new org.json.JSONObject(events.get(0).substring(2));
        assertEquals(-1, change.getInt("lastDirection"));
        assertEquals(0, change.getInt("newDirection"));
        assertEquals("4 0", events.get(events.size() - 1));

        // A cancelled drag still finishes, and the sectors follow a new size.
        events.clear();
        drag(pad, 0, pad.getHeight() / 2f, MotionEvent.ACTION_CANCEL);
        assertEquals("4 0", events.get(events.size() - 1));
        // For example, a 200-pixel pad becomes 400, and the same left-edge drag now targets (0,
        // 200); it must still be handled through to the closing "4 0".
        int size = pad.getWidth() * 2;
        pad.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, size, size);
        events.clear();
        drag(pad, 0, size / 2f, MotionEvent.ACTION_UP);
        assertEquals("4 0", events.get(events.size() - 1));

        pad = start(streamUrl, options(true, false)).get().findViewById(R.id.bottom_container).findViewById(R.id.yun_tai_view);
        events.clear();
        drag(pad, 0, pad.getHeight() / 2f, MotionEvent.ACTION_UP);
        // With PTZ off, a drag sends no event at all and only shows the tip as a toast.
        assertEquals(List.of(), events);
        assertEquals("no ptz here", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapePtzButtonOpensThePadOnlyWhilePlaying() {
        ActivityController<StreamVideoActivity> controller = start(streamUrl, options(true, true));
        StreamVideoActivity activity = controller.get();
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        View landscape = landscape(activity);
        // This click pauses playback; while paused, the PTZ button only shows the pause toast and
        // leaves the panel closed.
        click(landscape.findViewById(R.id.btn_play));
        click(landscape.findViewById(R.id.btn_yun_tai_l));
        assertEquals(activity.getString(R.string.streamplayer_pause), ShadowToast.getTextOfLatestToast());
        assertFalse(landscape.findViewById(R.id.landscape_right_controller).getVisibility() == View.VISIBLE);

        // Resuming lets the same button open the right-hand panel with the PTZ controls.
        click(landscape.findViewById(R.id.btn_play));
        click(landscape.findViewById(R.id.btn_yun_tai_l));
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.landscape_right_controller).getVisibility());
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.yun_tai_controller).getVisibility());

        ((LandscapeRealPlayController) landscape).setYunTaiChecked(true);
        // Checking the landscape PTZ button is expected to switch on the PlayerView's PTZ state.
        assertTrue(((PlayerView) activity.findViewById(R.id.player_view)).isOpenYunTai());
    }

    @Test
    public void destroyReleasesThePlayer() {
        ActivityController<StreamVideoActivity> controller = start(streamUrl, options(true, true));
        MediaPlayer player = player(controller.get());
        // Going through pause, stop and destroy releases the player, and the last event is code 2.
        controller.pause().stop().destroy();
        assertTrue(player.isReleased());
        assertEquals("2", events.get(events.size() - 1));
    }
}
