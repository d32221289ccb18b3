/*
 * A square joystick view for pan–tilt control: a knob follows the finger inside a disc, and the
 * view reports which of four sectors the knob is in. The disc is split into four sectors (left,
 * up, right, down), and each one lights up its own overlay while the knob is in it. onMeasure sets
 * the scale, the travel radius, the centre and the sector regions. Touch events move the knob,
 * then recompute the sector and redraw. On release the knob animates back to the centre.
 * setPlayerView installs a listener that turns sector changes and releases into StreamEvent posts,
 * unless the player options turn PTZ off.
 */
package com.zalrevio.streamlib.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalrevio.streamlib.R;
import com.zalrevio.streamlib.StreamEvent;
import com.zalrevio.streamlib.bean.OptionsParams;
import com.zalrevio.streamlib.player.PlayerHelper;
import com.zalrevio.streamlib.player.PlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public class YunTaiControllerView extends View {
    private static final String TAG = "YunTaiControllerView";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final PointF originPoint = new PointF();
    private final PointF targetPoint = new PointF();

    /**
     * One clickable sector per direction, indexed by the LEFT/UP/RIGHT/DOWN constants, so a sector
     * index doubles as a direction code.
     */
    private final Region[] regions = new Region[4];
    private final Bitmap bgBitmap;       //圆盘（背景）
    private final Bitmap pointBitmap;    //转盘

    private final Bitmap leftBitmap;
    private final Bitmap leftendBitmap;
    private final Bitmap upBitmap;
    private final Bitmap upendBitmap;
    private final Bitmap rightBitmap;
    private final Bitmap rightendBitmap;
    private final Bitmap downBitmap;
    private final Bitmap downendBitmap;

    /**
     * Ratio of the measured side to the background bitmap's width; every bitmap is drawn through
     * this same scale.
     */
    private float scale;
    /**
     * Farthest the knob centre may travel from the view centre so the scaled knob stays inside the
     * square.
     */
    private float anchorRadius;
    /**
     * Side length the regions were built for; -1 forces a build on the first measure.
     */
    private int regionsSize = -1;
    private ValueAnimator resetPointAnim;
    /**
     * -1 when idle after release, 0 to 3 for a sector, and 4 when the knob is in no sector beyond
     * the dead zone.
     */
    private int touchRegionDirection = -1;
    public static final int LEFT = 0;
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;

    private OnChangedListener onChangedListener;
    /**
     * Selects the "end" variant of the highlighted overlay; it is cleared on every release.
     */
    private boolean isMoveError;
    private Toast mToast;

    public YunTaiControllerView(Context context) {
        this(context, null);
    }

    public YunTaiControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean isEnable = true;

    private String mHint = "";

    public YunTaiControllerView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads an optional isLandscape attribute; if reading fails, the stack trace is printed
        // and the portrait drawables are used.
        boolean isLandscape = false;
        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.LandscapeStyle);
                isLandscape = ta.getBoolean(R.styleable.LandscapeStyle_isLandscape, false);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }

        // Both branches load the same ten roles. The overlays are drawn at the view origin with
        // the background's matrix, so they line up with the disc when they share its pixel size.
        if (isLandscape) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_normal);
            pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_normal_point);

            leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_left);
            leftendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_leftend);
            upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_up);
            upendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_upend);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_right);
            rightendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_rightend);
            downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_down);
            downendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_transverse_handle_downend);
        } else {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_normal);
            pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_normal_point);

            leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_left);
            leftendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_leftend);
            upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_up);
            upendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_upend);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_right);
            rightendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_rightend);
            downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_down);
            downendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_platform_handle_downend);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running return animation so its updates no longer invalidate a detached view.
        if (resetPointAnim != null) resetPointAnim.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is forced square by taking the smaller spec size. For example, 600 by 400 gives
        // 400 by 400.
        int min = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(min, min);

        // Example: a 400 px side with a 200 px wide background gives scale 2.
        scale = 1.0f * min / bgBitmap.getWidth();
        matrix.setScale(scale, scale);

        // Example: side 400 and a 50 px knob at scale 2 give (400 - 100) / 2 = 150 px of travel.
        anchorRadius = (min - pointBitmap.getWidth() * scale) / 2.0f;

        // Every measure pass recentres the knob, not only passes that change the size.
        originPoint.set(min / 2.0f, min / 2.0f);
        targetPoint.set(originPoint);

        // Sectors are rebuilt whenever a measure pass gives a new size, so they match the drawing.
        if (regionsSize != min) {
            RectF bounds = new RectF();
            bounds.set(0, 0, min, min);

            Path path = new Path();
            for (int i = 0; i < regions.length; i++) {
                path.reset();
                // Canvas angles start at 3 o'clock and run clockwise. Sector 0 spans 135 to 225
                // degrees (left), 1 spans 225 to 315 (up), 2 spans 315 to 45 (right) and 3 spans
                // 45 to 135 (down), which matches the direction constants.
                path.addArc(bounds, 135 + 90 * i, 90);
                path.lineTo(originPoint.x, originPoint.y);
                path.close();

                RectF rectF = new RectF();
                // The path's bounds serve as the clip for setPath, so each region holds exactly
                // the pie slice.
                path.computeBounds(rectF, true);

                Region region = new Region();
                region.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                        (int) rectF.right, (int) rectF.bottom));
                regions[i] = region;
            }
            regionsSize = min;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgBitmap, matrix, paint);

        // No overlay is drawn for -1 or 4, so only the bare disc and the knob show.
        switch (touchRegionDirection) {
            case LEFT: {
                canvas.drawBitmap(isMoveError ? leftendBitmap : leftBitmap, matrix, paint);
                break;
            }
            case UP: {
                canvas.drawBitmap(isMoveError ? upendBitmap : upBitmap, matrix, paint);
                break;
            }
            case RIGHT: {
                canvas.drawBitmap(isMoveError ? rightendBitmap : rightBitmap, matrix, paint);
                break;
            }
            case DOWN: {
                canvas.drawBitmap(isMoveError ? downendBitmap : downBitmap, matrix, paint);
                break;
            }
        }

        canvas.save();
        // The matrix scales about the canvas origin, so the canvas is first shifted by half the
        // scaled knob size, which centres the knob on targetPoint.
        canvas.translate(targetPoint.x - pointBitmap.getWidth() * scale / 2.0f,
                targetPoint.y - pointBitmap.getHeight() * scale / 2.0f);
        canvas.drawBitmap(pointBitmap, matrix, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isChanged = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new press stops the return animation, so the knob jumps to the finger instead
                // of sliding back to the centre.
                if (resetPointAnim != null) resetPointAnim.cancel();
                isChanged = refreshPoint(event.getX(), event.getY());
                if (isChanged) {
                    calculateTouchRegion();
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                isChanged = refreshPoint(event.getX(), event.getY());
                if (isChanged) {
                    calculateTouchRegion();
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // onFinish runs before resetPoint so it still receives the direction held at
                // release, which may be -1 or 4. A cancel ends the gesture the same way.
                if (onChangedListener != null) {
                    onChangedListener.onFinish(touchRegionDirection);
                }
                resetPoint();
                break;
            }
        }
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

    private boolean refreshPoint(float x, float y) {
        // Moves of 5 px or less on both axes are ignored, so neither a redraw nor a sector check
        // happens for jitter.
        if (Math.abs(targetPoint.x - x) > 5 || Math.abs(targetPoint.y - y) > 5) {
            double distance = Math.sqrt(Math.pow(x - originPoint.x, 2) + Math.pow(y - originPoint.y, 2));
            if (distance > anchorRadius) {
                // The touch is projected onto the travel circle along the same ray. With origin
                // (200,200), radius 150 and a touch at (400,200), the distance is 200, so x
                // becomes 150*200/200 + 200 = 350.
                x = (float) (anchorRadius * (x - originPoint.x) / distance) + originPoint.x;
                y = (float) (anchorRadius * (y - originPoint.y) / distance) + originPoint.y;
                targetPoint.set(x, y);
            } else {
                targetPoint.set(x, y);
            }
            return true;
        }
        return false;
    }

    private void calculateTouchRegion() {
        int i;
        // The first sector that contains the knob, with the knob more than 50 px from the centre,
        // wins. If none matches, the loop ends with i = 4, which marks the dead zone. The 50 px is
        // not scaled with the view.
        for (i = 0; i < regions.length; i++) {
            if (regions[i].contains((int) targetPoint.x, (int) targetPoint.y)) {
                double distance = Math.sqrt(Math.pow(targetPoint.x - originPoint.x, 2) + Math.pow(targetPoint.y - originPoint.y, 2));
                if (distance > 50) break;
            }
        }
        // The listener hears only real changes, with both the old and the new code, so -1 to 4 is
        // reported when a press lands in the dead zone.
        if (touchRegionDirection != i && onChangedListener != null) {
            onChangedListener.onDirectionChanged(touchRegionDirection, i);
        }
        touchRegionDirection = i;
    }

    private void resetPoint() {
        // The direction is reset without telling the listener, so the next press is reported as
        // starting from -1.
        touchRegionDirection = -1;
        // The animation goes from the knob's current position to the centre over 200 ms.
        resetPointAnim = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {
            // One PointF is reused for every frame; the update listener copies it into targetPoint
            // rather than keeping it.
            private PointF temp = new PointF();

            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                float x = startValue.x + (endValue.x - startValue.x) * fraction;
                float y = startValue.y + (endValue.y - startValue.y) * fraction;
                temp.set(x, y);
                return temp;
            }
        }, targetPoint, originPoint).setDuration(200);

        resetPointAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the knob and redraws. The overlay is already gone because the
                // direction is -1.
                PointF to = (PointF) animation.getAnimatedValue();
                targetPoint.set(to);
                invalidate();
            }
        });
        resetPointAnim.start();

        // Clearing the flag here means an error highlight never carries into the next gesture.
        setMoveError(false);
    }

    /**
     * 回调接口
     */
    public interface OnChangedListener {

        void onDirectionChanged(int lastDirection, int newDirection);

        void onFinish(int direction);
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * Only stores the flag; the change shows on the next redraw, which happens on the next knob
     * move.
     */
    public void setMoveError(boolean isMoveError) {
        this.isMoveError = isMoveError;
    }

    public void setEnable(boolean enable, final String hint) {
        this.isEnable = enable;
        this.mHint = hint;
    }

    private String unablePtzTips;
    public void setPlayerView(PlayerView playerView) {
        final OptionsParams optionsParams = playerView.getOptionsParams();

        // The tip defaults to the string resource and is replaced by the options' tip only when
        // that tip is non-empty.
        unablePtzTips = playerView.getContext().getString(R.string.streamplayer_permission_denied);
        if (optionsParams != null && !TextUtils.isEmpty(optionsParams.getUnablePtzTips()))
            unablePtzTips = optionsParams.getUnablePtzTips();

        setOnChangedListener(new OnChangedListener() {
            @Override
            public void onFinish(int direction) {
                // With PTZ disabled only the tip is shown and no finish event is posted. Direction
                // changes below are not posted either, so no movement starts.
                if(optionsParams != null && !optionsParams.isEnablePtz())
                    PlayerHelper.toast(YunTaiControllerView.this.getContext(), unablePtzTips);
                else {
                    // Event code 4 carries the direction held at release: 0 to 3, 4, or -1.
                    StreamEvent.post(4, direction);
                    Log.d(TAG, "onFinish/direction:" + direction);
                }
            }

            @Override
            public void onDirectionChanged(int lastDirection, int newDirection) {
                // A null options object counts as PTZ enabled, both here and in onFinish.
                if(optionsParams != null && !optionsParams.isEnablePtz())
                    return;
                // The payload is a JSON object with lastDirection and newDirection, posted as
                // event code 3. If a put fails, the trace is printed and the object is still
                // posted with whatever was set.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("lastDirection", lastDirection);
                    jsonObject.put("newDirection", newDirection);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StreamEvent.post(3, jsonObject);
                Log.d(TAG, "lastDirection: " + lastDirection + "newDirection:" + newDirection);
            }
        });
    }
}
