/*
 * Landscape overlay for live playback. It inflates its layout and switches between a main control
 * bar and a right-side panel (video level or yun tai controls), using ShowHideLayout.show to bring
 * one forward. Button actions go to the bound PlayerView (pause or resume, volume, yun tai flag)
 * and to PlayerContainer, which is re-shown after most actions and has its handle disabled while
 * the right panel is open. bindViews supplies both targets; the yun tai button and the right panel
 * callback expect it to have run already.
 */
package com.zalrevio.streamlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.streamlib.R;
import com.zalrevio.streamlib.view.CheckedImageView;
import com.zalrevio.streamlib.view.ShowHideLayout;

public class LandscapeRealPlayController extends ShowHideLayout implements IPlayerController {

    private FrameLayout mLandscapeController;
    private TextView mTvTitle;
    private ImageView mBtnVideoLevel;
    private CheckedImageView mBtnPlay;
    private CheckedImageView mBtnSound;
    private LandscapeRealPlayRightController mLandscapeRightController;
    private CheckedImageView mBtnCaptureVideo;
    private ImageView mBtnYunTai;

    private IControllerCallback mControllerCallback;
    private PlayerContainer mPlayerContainer;
    private PlayerView mPlayerView;

    public LandscapeRealPlayController(Context context) {
        this(context, null);
    }

    public LandscapeRealPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandscapeRealPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.stream_layout_landscape_real_play_controller, this, true);
        initView();
    }

    private void initView() {
        mLandscapeController = findViewById(R.id.landscape_controller);
        mTvTitle = findViewById(R.id.tv_title);
        mBtnVideoLevel = findViewById(R.id.btn_video_level);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnSound = findViewById(R.id.btn_sound);
        mBtnCaptureVideo = findViewById(R.id.btn_capture_video);
        mBtnYunTai = findViewById(R.id.btn_yun_tai_l);
        // The right panel is a LandscapeRealPlayController-specific child that gets its own
        // bindViews and callback below.
        mLandscapeRightController = findViewById(R.id.landscape_right_controller);
        show(mLandscapeController);
        // INVISIBLE rather than GONE, but isRightControllerVisible still reports false for it
        // because it only checks VISIBLE.
        mLandscapeRightController.setVisibility(INVISIBLE);
        setListener();
    }

    private void setListener() {
        mTvTitle.setOnClickListener(view -> {
            if (mControllerCallback != null) {
                // Passes false as the orientation argument, then re-shows the container.
                mControllerCallback.onToggleScreenOrientation(false);
            }
            if(mPlayerContainer != null){
                mPlayerContainer.show();
            }
        });
        // A checked play button means paused: checking pauses through stopRealPlay, and unchecking
        // resumes or restarts through startRealPlay.
        mBtnPlay.setOnCheckedChangeListener((v, isChecked) -> {
            if(mPlayerView != null){
                if(isChecked){
                    mPlayerView.stopRealPlay();
                }else{
                    mPlayerView.startRealPlay();
                }
            }
            if(mPlayerContainer != null){
                mPlayerContainer.show();
            }
        });
        mBtnSound.setOnCheckedChangeListener((v, isChecked) -> {
            if(mPlayerView != null){
                // A checked sound button means muted, so the flag is inverted before setting the
                // volume.
                mPlayerView.setOpenSound(!isChecked);
            }

            if(mPlayerContainer != null){
                mPlayerContainer.show();
            }
        });
        mBtnVideoLevel.setOnClickListener(view -> {
            show(mLandscapeRightController);
            mLandscapeRightController.showVideoLevelController();
            if(mPlayerContainer != null){
                // The container handle is turned off while the right panel is showing; nothing in
                // this class turns it back on.
                mPlayerContainer.setHandleEnabled(false);
            }
        });
        mBtnYunTai.setOnClickListener(view -> {
            // Opening yun tai is refused while PlayerView reports not playing. That flag only
            // becomes true after a Vout event, so the button is blocked until video has actually
            // appeared.
            if (!mPlayerView.isPlaying()){
                PlayerHelper.toast(getContext(),getContext().getString(R.string.streamplayer_pause));
                return;
            }
            show(mLandscapeRightController);
            mLandscapeRightController.showYunTaiController();
            if(mPlayerContainer != null){
                mPlayerContainer.setHandleEnabled(false);
            }
        });
        // Runs when the right panel fires its callback. It restores the main bar, clears the
        // PlayerView yun tai flag and re-shows the container.
        mLandscapeRightController.setCallback(() -> {
            show(mLandscapeController);
            mPlayerView.setOpenYunTai(false);
            if(mPlayerContainer != null){
                mPlayerContainer.show();
            }
        });
    }

    @Override
    public void bindViews(PlayerContainer playerContainer, PlayerView videoView) {
        mPlayerContainer = playerContainer;
        mPlayerView = videoView;
        mLandscapeRightController.bindViews(playerContainer, videoView);
        // Only makes the button visible when the options ask for it. It is never hidden here, so
        // its starting visibility comes from the layout.
        if (null!=mPlayerView&&null!=mPlayerView.getOptionsParams()&&mPlayerView.getOptionsParams().isShowInterface()) {
            mBtnYunTai.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置播放按钮Checked状态
     */
    public void setBtnPlayChecked(boolean isChecked) {
        mBtnPlay.setChecked(isChecked);
    }

    /**
     * 设置声音按钮Checked状态
     */
    public void setBtnSoundChecked(boolean isChecked) {
        mBtnSound.setChecked(isChecked);
    }

    /**
     * 设置截图按钮Checked状态
     */
    public void setBtnCaptureVideo(boolean isChecked) {
        mBtnCaptureVideo.setChecked(isChecked);
    }

    public void setControllerCallback(IControllerCallback controllerCallback) {
        mControllerCallback = controllerCallback;
    }

    /**
     * 隐藏右侧面板
     */
    public void hideRightController() {
        mLandscapeRightController.hide();
    }

    /**
     * 右侧面板是否显示
     */
    public boolean isRightControllerVisible() {
        return mLandscapeRightController.getVisibility() == View.VISIBLE;
    }

    /**
     * Lets outside code drive the yun tai state. It updates the player flag first, then the panel.
     * Unlike the button, it does not check isPlaying, and the false branch does not touch the
     * container.
     */
    public void setYunTaiChecked(boolean isChecked){
        if(mPlayerView != null){
            mPlayerView.setOpenYunTai(isChecked);
        }
        if (isChecked){
            show(mLandscapeRightController);
            mLandscapeRightController.showYunTaiController();
            if(mPlayerContainer != null){
                mPlayerContainer.setHandleEnabled(false);
            }
        }else {
            show(mLandscapeController);
            mLandscapeRightController.hide();

        }
    }
    public void setYunTaiEnable(boolean isShow,String tip){
        // Passed straight to the right panel, which decides how the flag and tip are shown.
        mLandscapeRightController.setYunTaiEnable(isShow,tip);
    }
}
