/*
 * The overlay has three states. setStart shows the spinner alone, setTip shows only the message
 * text, and setSuccess hides the whole overlay.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevio.streamlib.R;

/**
 * Shows over the video while it loads or when it fails; hidden while it plays.
 */
public class PlayerStateController extends FrameLayout {
    private ProgressBar mProgress;
    private TextView mTvTip;

    public PlayerStateController(Context context) {
        this(context, null);
    }

    public PlayerStateController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerStateController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.stream_layout_player_state_controller, this, true);
        mProgress = findViewById(R.id.pb_loading);
        mTvTip = findViewById(R.id.tv_tip);
    }

    public void setStart() {
        // The overlay itself is made visible again, since setSuccess may have hidden it.
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mTvTip.setVisibility(GONE);
    }

    /**
     * Only the overlay is hidden; its children keep their visibility until the next setStart or
     * setTip sets them again.
     */
    public void setSuccess() {
        setVisibility(GONE);
    }

    public void setTip(String tip) {
        setVisibility(VISIBLE);
        // The spinner is hidden so that a failure message never looks as if it were still loading.
        mProgress.setVisibility(GONE);
        mTvTip.setVisibility(VISIBLE);
        mTvTip.setText(tip);
    }
}
