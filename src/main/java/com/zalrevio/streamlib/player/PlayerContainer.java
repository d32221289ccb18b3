/*
 * A tap on the container flips the player_controller layer between shown and gone, unless
 * setHandleEnabled(false) has turned taps off. show() both turns taps back on and forces the layer
 * visible.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrevio.streamlib.R;

/**
 * Root of the player screen: a tap shows or hides the controller layer while handling is on. An
 * open side panel turns handling off until show() brings the layer back.
 */
public class PlayerContainer extends FrameLayout {
    /**
     * True at start, so taps work before any side panel opens.
     */
    private boolean mHandleEnabled = true;

    public PlayerContainer(Context context) {
        this(context, null);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(view -> {
            if (mHandleEnabled) {
                // Looked up on every tap. A layer that is INVISIBLE counts as not visible, so the
                // tap makes it VISIBLE.
                View controller = findViewById(R.id.player_controller);
                controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void setHandleEnabled(boolean handleEnabled) {
        mHandleEnabled = handleEnabled;
    }

    public void show() {
        mHandleEnabled = true;
        findViewById(R.id.player_controller).setVisibility(VISIBLE);
    }
}
