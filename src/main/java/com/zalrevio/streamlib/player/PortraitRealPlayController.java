/*
 * After inflation, initView finds the four buttons and wires them. Back and full screen go to the
 * IControllerCallback, and play and sound go to the bound PlayerView. Play and sound also call
 * PlayerContainer.show so the bar stays on screen. Until bindViews and setControllerCallback run,
 * taps change the buttons' checked state but reach nothing else.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zalrevio.streamlib.R;
import com.zalrevio.streamlib.view.CheckedImageView;
import com.zalrevio.streamlib.view.ShowHideLayout;

/**
 * Portrait control bar over the video: back, play, sound and full screen.
 */
public class PortraitRealPlayController extends ShowHideLayout implements IPlayerController {

    private ImageView mBtnBack;
    private CheckedImageView mBtnPlay;
    private CheckedImageView mBtnSound;
    private ImageView mBtnFullScreen;

    /**
     * Set by setControllerCallback; while it is null, back and full screen do nothing.
     */
    private IControllerCallback mControllerCallback;
    /**
     * This field and mPlayerView come from bindViews, and both stay null until it runs.
     */
    private PlayerContainer mPlayerContainer;
    private PlayerView mPlayerView;

    public PortraitRealPlayController(Context context) {
        this(context, null);
    }

    public PortraitRealPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitRealPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.stream_layout_portrait_real_play_controller, this, true);
        initView();
    }

    private void initView() {
        mBtnBack = findViewById(R.id.btn_back);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnSound = findViewById(R.id.btn_sound);
        mBtnFullScreen = findViewById(R.id.btn_full_screen);
        setListener();
    }

    private void setListener() {
        mBtnBack.setOnClickListener(view -> {
            if (mControllerCallback != null) {
                mControllerCallback.onPlayerClose();
            }
        });
        // Checked means paused, as in landscape.
        mBtnPlay.setOnCheckedChangeListener((v, isChecked) -> {
            // Without a bound PlayerView the button still flips, but playback is untouched.
            if (mPlayerView != null) {
                if (isChecked) {
                    mPlayerView.stopRealPlay();
                } else {
                    mPlayerView.startRealPlay();
                }
            }
            // show() turns tap handling back on and forces the controller layer visible after the
            // tap.
            if (mPlayerContainer != null) {
                mPlayerContainer.show();
            }
        });
        // Checked means muted.
        mBtnSound.setOnCheckedChangeListener((v, isChecked) -> {
            if (mPlayerView != null) {
                mPlayerView.setOpenSound(!isChecked);
            }
            if (mPlayerContainer != null) {
                mPlayerContainer.show();
            }
        });
        mBtnFullScreen.setOnClickListener(view -> {
            if (mControllerCallback != null) {
                // Passing true asks for landscape.
                mControllerCallback.onToggleScreenOrientation(true);
            }
        });
    }

    @Override
    public void bindViews(PlayerContainer playerContainer, PlayerView videoView) {
        mPlayerContainer = playerContainer;
        mPlayerView = videoView;
    }

    public void setControllerCallback(IControllerCallback controllerCallback) {
        mControllerCallback = controllerCallback;
    }

    /**
     * 设置播放按钮Checked状态
     */
    public void setBtnPlayChecked(boolean isChecked) {
        // CheckedImageView tells its listener about a change, so this call also stops or restarts
        // playback when a PlayerView is bound. Setting the state the button already has does
        // nothing.
        mBtnPlay.setChecked(isChecked);
    }
}
