/*
 * The layout is inflated into this frame at construction. bindViews only hands the PlayerView on
 * to the embedded YunTaiControllerView.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalrevio.streamlib.R;
import com.zalrevio.streamlib.view.YunTaiControllerView;

/**
 * The PTZ pad shown under the video in portrait.
 */
public class PortraitYunTaiController extends FrameLayout implements IPlayerController {

    /**
     * Found in the inflated layout and never reassigned after construction.
     */
    private YunTaiControllerView mYunTaiView;

    public PortraitYunTaiController(Context context) {
        this(context, null);
    }

    public PortraitYunTaiController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitYunTaiController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.stream_layout_portrait_yun_tai_controller, this, true);
        mYunTaiView = findViewById(R.id.yun_tai_view);
    }

    @Override
    public void bindViews(PlayerContainer playerContainer, PlayerView playerView) {
        mYunTaiView.setPlayerView(playerView);
    }
}
