/*
 * Shows a stream URL in PlayerView and switches between portrait and landscape control overlays.
 * start packs the URL and an OptionsParams into the intent. onCreate reads them back, builds the
 * controllers and binds them to the player. onStart and onStop start and stop playback each time
 * the activity becomes visible or hidden. toggleLandscape requests an orientation, and
 * onConfigurationChanged then records it, resizes the surface and shows the matching controller.
 * Player and controller callbacks update the state view and the play buttons and post StreamEvent
 * codes.
 */
package com.zalrevio.streamlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalrevio.streamlib.bean.OptionsParams;
import com.zalrevio.streamlib.player.IControllerCallback;
import com.zalrevio.streamlib.player.LandscapeRealPlayController;
import com.zalrevio.streamlib.player.PlayerContainer;
import com.zalrevio.streamlib.player.PlayerStateController;
import com.zalrevio.streamlib.player.PlayerView;
import com.zalrevio.streamlib.player.PortraitRealPlayController;
import com.zalrevio.streamlib.player.PortraitYunTaiController;
import com.zalrevio.streamlib.view.ShowHideLayout;

import org.videolan.libvlc.MediaPlayer;

public class StreamVideoActivity extends Activity implements PlayerView.Callback, IControllerCallback {

    private static final String EXTRAS_URL = "extras_url";

    public static final String EXTRA_PARAMS = "extra_params";
    private PlayerView mPlayerView;
    private ShowHideLayout mPlayerController;

    private PlayerStateController mPlayerStateController;
    private String mPlayerUrl;
    private PortraitRealPlayController mPortraitRealPlayController;
    private LandscapeRealPlayController mLandscapeRealPlayController;
    /**
     * Set only in onConfigurationChanged, so it holds the orientation last delivered there, not
     * the one just requested.
     */
    private boolean isLandscape;
    /**
     * May be null when the caller passes no options. Null is treated like isShowInterface false:
     * the player opens in landscape, and back or a rotate request simply finishes.
     */
    private OptionsParams mOptions;

    public static void start(Context context, String url, OptionsParams options) {
        Intent intent = new Intent(context, StreamVideoActivity.class);
        intent.putExtra(EXTRAS_URL, url);
        intent.putExtra(EXTRA_PARAMS, options);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayerUrl = getIntent().getStringExtra(EXTRAS_URL);
        mOptions = getIntent().getParcelableExtra(EXTRA_PARAMS);

        setContentView(R.layout.stream_activity_stream_video);

        initViews();
        // Posts code 0 once the views are set up; onRealPlayFail later posts code 1 with a
        // message.
        StreamEvent.post(0);

    }

    private void initViews(){
        PlayerContainer root = findViewById(R.id.player_container);
        mPlayerView = findViewById(R.id.player_view);

        ShowHideLayout playerContentController = findViewById(R.id.bottom_container);
        mPlayerStateController = findViewById(R.id.player_state_controller);
        mPlayerController = findViewById(R.id.player_controller);
        mPlayerView.setOptionsParams(mOptions);
        PortraitYunTaiController portraitYunTaiController = new PortraitYunTaiController(this);
        //竖屏手势控制器
        mPortraitRealPlayController = new PortraitRealPlayController(this);
        mLandscapeRealPlayController = new LandscapeRealPlayController(this);
        playerContentController.addView(portraitYunTaiController);
        // The ShowHideLayout holds both real-play controllers, and onConfigurationChanged picks
        // which one is shown.
        mPlayerController.addView(mPortraitRealPlayController, mLandscapeRealPlayController);
        mLandscapeRealPlayController.bindViews(root, mPlayerView);
        mPortraitRealPlayController.bindViews(root, mPlayerView);
        portraitYunTaiController.bindViews(root, mPlayerView);
        mLandscapeRealPlayController.setControllerCallback(this);
        mPortraitRealPlayController.setControllerCallback(this);

        mPlayerView.setCallback(this);
        // With null options or isShowInterface false, the player opens in landscape full screen;
        // otherwise it starts in portrait.
        toggleLandscape(mOptions == null || !mOptions.isShowInterface());

    }
    @Override
    public void onBackPressed() {
        // When the interface is shown in landscape, back first hides the right-hand controller,
        // and a further press returns to portrait. In any other case back closes the activity.
        if (mPlayerView.getOptionsParams() != null && mPlayerView.getOptionsParams().isShowInterface() && isLandscape) {
            if (mLandscapeRealPlayController.isRightControllerVisible()) {
                mLandscapeRealPlayController.hideRightController();
            } else {
                toggleLandscape(false);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerView.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback is restarted from the URL on every start, because onStop stops the player and
        // detaches its views.
        mPlayerView.startPlay(mPlayerUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayer mp = mPlayerView.getMediaPlayer();
        if (mp != null) {
            mp.stop();
            mp.detachViews();
        }
    }

    @Override
    public void onPlayerClose() {
        finish();
    }

    @Override
    public void onToggleScreenOrientation(boolean landscape) {
        // Rotation requests from the controllers apply only when the interface is shown; otherwise
        // the request closes the player.
        if (mPlayerView.getOptionsParams() != null && mPlayerView.getOptionsParams().isShowInterface()) {
            toggleLandscape(landscape);
        } else {
            finish();
        }
    }
    private void toggleLandscape(boolean landscape) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        if (landscape) {
            // Landscape hides the status and navigation bars with sticky immersive mode plus the
            // window fullscreen flag. Portrait clears exactly those same flags and leaves every
            // other visibility bit as it was.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        if (isLandscape) {
            // Landscape fills the parent in both directions. Portrait sets the surface width to
            // the display's real pixel width and leaves the height as MATCH_PARENT.
            mPlayerView.setSurfaceSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            mPlayerView.setSurfaceSize(outMetrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (isLandscape) {
            mPlayerController.show(mLandscapeRealPlayController);
        } else {
            mPlayerController.show(mPortraitRealPlayController);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onIvPlayer() {
        mLandscapeRealPlayController.setBtnPlayChecked(true);
    }

    @Override
    public void onRealPlayStart() {
        mPlayerStateController.setStart();
    }

    @Override
    public void onRealPlaySuccess() {
        mPlayerStateController.setSuccess();
        // The landscape play button is set checked by onIvPlayer and by a failure, and cleared
        // here on success.
        mLandscapeRealPlayController.setBtnPlayChecked(false);
    }

    @Override
    public void onPlaybackAllFinish() {

    }

    @Override
    public void onRealPlayFail() {

        // A failure is reported to listeners as code 1 and shown as a tip. Both controllers' play
        // buttons are set checked, the same state onIvPlayer sets on the landscape one.
        StreamEvent.post(1, "网络异常或URL错误");
        mPlayerStateController.setTip(getString(R.string.streamplayer_url_error));
        mLandscapeRealPlayController.setBtnPlayChecked(true);
        mPortraitRealPlayController.setBtnPlayChecked(true);
    }

    @Override
    public void onBottomControllerClose() {
    }

    @Override
    public void onRequestPermissions(int requestCode, String[] permissions) {

    }
}
