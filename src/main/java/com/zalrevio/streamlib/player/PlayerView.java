/*
 * Video layout that plays a stream URL through LibVLC. The constructor creates one LibVLC
 * instance, with verbose logging and RTSP over TCP, and one MediaPlayer that reports its events
 * back to this view. onMeasure and setSurfaceSize keep the view at 16:9 unless an explicit size is
 * given. startPlay attaches the view and starts a URL, startRealPlay resumes it or restarts it
 * after an error, and stopRealPlay pauses it. onEvent turns player events into Callback calls and
 * into the isPlaying and isPlayError flags. onDestroy releases both native objects.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrevio.streamlib.StreamEvent;
import com.zalrevio.streamlib.bean.OptionsParams;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class PlayerView extends VLCVideoLayout implements Handler.Callback, MediaPlayer.EventListener {

    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    private Callback mCallback;
    private boolean isPlayError;
    private String mPlayerUrl;
    /**
     * The ratio is about 1.7778, so a width of 1080 gives a height of 607 after the int cast.
     */
    private final float mDefaultRatio = 16.0f / 9.0f;   //默认宽高比
    /**
     * These are the last size actually applied to the layout params. They are written back at the
     * end of every setSurfaceSize, so after the first pass they are rarely both zero.
     */
    private int mWidth = 0, mHeight = 0;
    /**
     * These come from onMeasure: the parent width and the 16:9 height derived from it.
     */
    private int mDefaultWidth = 0, mDefaultHeight = 0;
    /**
     * These hold the explicit size from the public setSurfaceSize. Zero means that side was not
     * requested.
     */
    private int mSetWidth = 0, mSetHeight = 0;

    private boolean isPlaying;
    private boolean isOpenSound;

    private boolean isOpenYunTai;
    private OptionsParams optionsParams;



    public PlayerView(Context context) {
        this(context,null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.BLACK);

        initPlayer(context);
    }

    private void initPlayer(Context context) {
        ArrayList<String> options = new ArrayList<>();
        options.add("-v");
        options.add("--rtsp-tcp");
        mLibVLC = new LibVLC(context, options);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        // Nothing is released on detach. The player and LibVLC are freed only when onDestroy is
        // called.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);//默认宽
        mDefaultWidth = parentWidth;
        // For a parent width of 1920 this gives a default height of 1080. The specs are rebuilt
        // with that height and the original modes.
        mDefaultHeight = (int) (parentWidth / mDefaultRatio);
        // A zero width, before layout, skips the resize so the defaults are never computed from
        // nothing.
        if (parentWidth > 0 && mDefaultHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.getMode(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.getMode(heightMeasureSpec));
            // Applies the size to the layout params during measurement, so the specs passed to
            // super already match the 16:9 size.
            this.setSurfaceSize();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /***
     * 
     * 描述 设置播放窗口宽高
     */
    public void setSurfaceSize(int width, int height) {
        // Records which sides were requested, so the private overload can tell an explicit size
        // from the measured default.
        mSetWidth = width;
        mSetHeight = height;
        this.mWidth = width;
        this.mHeight = height;
        this.setSurfaceSize();
    }

    private void setSurfaceSize() {
        if (this.mWidth == 0 && this.mHeight == 0) {
            mWidth = mDefaultWidth;
            mHeight = mDefaultHeight;
        }
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams == null) {
            // Without existing params, a new FrameLayout.LayoutParams is built from the current
            // size.
            layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        } else {
            if (mSetWidth == 0 && mSetHeight == 0) {
                mWidth = layoutParams.width;
                mHeight = layoutParams.height;
                if(layoutParams.width == LayoutParams.MATCH_PARENT){
                    mWidth = mDefaultWidth;
                }
                if(layoutParams.height == LayoutParams.MATCH_PARENT){
                    mHeight = mDefaultHeight;
                }
            } else {
                // An explicit size overrides whatever the existing params held.
                layoutParams.width = this.mWidth;
                layoutParams.height = this.mHeight;
            }
        }
        // 只设置了一边时按默认宽高比补齐另一边
        if (mSetWidth == 0 && mSetHeight != 0) {
            // For example, setSurfaceSize(0, 1080) ends with a width of 1080 × 1.7778 = 1920.
            layoutParams.width = (int) (mHeight * mDefaultRatio);
        }
        if (mSetWidth != 0 && mSetHeight == 0) {
            // For example, setSurfaceSize(1920, 0) ends with a height of 1920 / 1.7778 = 1080.
            layoutParams.height = (int) (mWidth / mDefaultRatio);
        }
        mWidth = layoutParams.width;
        mHeight = layoutParams.height;
        this.setLayoutParams(layoutParams);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     *
     * 描述 开始实时播放
     */
    public void startRealPlay() {
        // After a playback error, the old media is stopped and the views detached, then startPlay
        // reattaches them with the last URL. Otherwise the existing media just resumes.
        if (isPlayError)  { //如果播放失败,重新播放
            mMediaPlayer.stop();
            mMediaPlayer.detachViews();
            this.startPlay(mPlayerUrl);
        } else {
            this.getMediaPlayer().play();
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * @param playerUrl 实时播放地址
     *                  <p>
     *                  描述 开始播放
     */
    public void startPlay(String playerUrl) {
        if (mCallback != null) {
            // Notifies the callback before the play request, so listeners see a start even if an
            // error event follows.
            this.mCallback.onRealPlayStart();
        }
        // Clearing the error flag here means later startRealPlay calls resume instead of
        // restarting, until the next EncounteredError.
        this.isPlayError = false;
        mPlayerUrl = playerUrl;
        // 指定视频输出容器
        mMediaPlayer.attachViews(this, null, true, true);
        //开始准备视频播放
        Media m = new Media(mLibVLC, Uri.parse(playerUrl));
        // The player holds the media after setMedia, so the local reference is released right
        // away.
        mMediaPlayer.setMedia(m);
        m.release();
        mMediaPlayer.play();
    }

    public void stopRealPlay() {
        // Only pauses, which keeps the media loaded. The resulting Paused event clears isPlaying
        // and calls onIvPlayer.
        if (mMediaPlayer.isPlaying()) {
           mMediaPlayer.pause();
        }
    }

    /**
     *
     * 描述 销毁
     */
    public void onDestroy() {
        // The player is released before the LibVLC instance it was created from. The view cannot
        // play again after this.
        mMediaPlayer.release();
        mLibVLC.release();
        StreamEvent.post(2);
    }

    public Callback getCallback() {
        return mCallback;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message is reported as handled without doing anything.
        return true;
    }

    /**
     * The flag is driven by player events, not by asking the MediaPlayer, so it turns true only
     * after the first Vout event.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setOpenYunTai(boolean openYunTai) {
        isOpenYunTai = openYunTai;
    }

    public boolean isOpenYunTai() {
        return isOpenYunTai;
    }

    public boolean isOpenSound() {
        return isOpenSound;
    }

    public OptionsParams getOptionsParams() {
        return optionsParams;
    }

    public void setOptionsParams(OptionsParams optionsParams) {
        this.optionsParams = optionsParams;
    }

    public void setOpenSound(boolean openSound) {
        // The volume is set only when this is called: 100 when on, 0 when off.
        isOpenSound = openSound;
        if(isOpenSound){
            mMediaPlayer.setVolume(100);
        }else {
            mMediaPlayer.setVolume(0);
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Vout reports success and marks playing. Paused and Stopped call onIvPlayer and mark not
        // playing. EncounteredError reports failure.
        if (event.type == MediaPlayer.Event.Vout) {
            if (mCallback != null) {
                this.mCallback.onRealPlaySuccess();

            }
            setPlaying(true);
        } else if (event.type == MediaPlayer.Event.Paused || event.type == MediaPlayer.Event.Stopped) {
            if (mCallback != null) {
                this.mCallback.onIvPlayer();
            }
            setPlaying(false);
        } else if (event.type == MediaPlayer.Event.EncounteredError) {
            if (mCallback != null) {
                this.mCallback.onRealPlayFail();
            }
            // Marks the failure whether or not a callback is registered, so startRealPlay restarts.
            isPlayError = true;
            setPlaying(false);
        }
        // Every event type is logged, including ones the branches above ignore.
        Log.d("TAG", "onEvent: "+event.type);
    }

    /**
     *
     * 描述 播放器回调
     */
    public interface Callback {

        void onRealPlayStart();

        void onRealPlaySuccess();

        void onRealPlayFail();

        void onIvPlayer();
    }

}
