/*
 * show makes the layout visible and keeps exactly one direct child visible. hide only hides the
 * layout, so its children keep their visibility until the next show.
 */
package com.zalrevio.streamlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer that shows one of its children at a time.
 */
public class ShowHideLayout extends FrameLayout {

    public ShowHideLayout(Context context) {
        this(context, null);
    }

    public ShowHideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowHideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows this layout and the given child, and hides its other children.
     */
    public void show(View child) {
        setVisibility(VISIBLE);
        // Only direct children are compared; a view that is not one of them leaves every child
        // gone while the layout itself shows.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setVisibility(view == child ? VISIBLE : GONE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Adds the views in the order given, each through FrameLayout's addView.
     */
    public void addView(View... views) {
        for (View view : views) {
            addView(view);
        }
    }
}
