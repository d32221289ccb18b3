/*
 * Both panels come from one inflated layout, and showVideoLevelController or showYunTaiController
 * picks one through ShowHideLayout.show. Both close buttons go through the overridden hide, so
 * every way of hiding reaches Callback.onHide. bindViews and setYunTaiEnable only forward to the
 * embedded YunTaiControllerView.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrevio.streamlib.R;
import com.zalrevio.streamlib.view.ShowHideLayout;
import com.zalrevio.streamlib.view.YunTaiControllerView;

/**
 * Right-hand panel in landscape: the video level panel or the PTZ pad. Hiding it, by its close
 * control or by the back key, tells the callback so the main bar comes back.
 */
public class LandscapeRealPlayRightController extends ShowHideLayout implements IPlayerController {

    public interface Callback {
        void onHide();
    }

    private View mVideoLevelController;
    private View mYunTaiController;
    private YunTaiControllerView mYunTaiView;
    /**
     * Optional; hide skips it while it is null.
     */
    private Callback mCallback;

    public LandscapeRealPlayRightController(Context context) {
        this(context, null);
    }

    public LandscapeRealPlayRightController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandscapeRealPlayRightController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this puts the inflated views under this ShowHideLayout.
        LayoutInflater.from(context).inflate(R.layout.stream_layout_landscape_right_controller, this, true);
        mVideoLevelController = findViewById(R.id.video_level_controller);
        mYunTaiController = findViewById(R.id.yun_tai_controller);
        mYunTaiView = findViewById(R.id.yun_tai_view);
        // Calls this class's hide, not ShowHideLayout's, so the callback hears of it.
        findViewById(R.id.btn_close_video_level).setOnClickListener(view -> hide());
        findViewById(R.id.btn_close_yun_tai).setOnClickListener(view -> hide());
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void showVideoLevelController() {
        show(mVideoLevelController);
    }

    public void showYunTaiController() {
        show(mYunTaiController);
    }

    /**
     * Fires onHide on every call, even when the panel was already hidden.
     */
    @Override
    public void hide() {
        super.hide();
        if (mCallback != null) {
            mCallback.onHide();
        }
    }

    @Override
    public void bindViews(PlayerContainer playerContainer, PlayerView playerView) {
        mYunTaiView.setPlayerView(playerView);
    }

    /**
     * Both values are passed unchanged to the PTZ pad.
     */
    public void setYunTaiEnable(boolean isShow, String tip) {
        mYunTaiView.setEnable(isShow, tip);
    }
}
