/*
 * The player screen implements these. PortraitRealPlayController, for one, calls onPlayerClose
 * from its back button and onToggleScreenOrientation(true) for full screen.
 */
package com.zalrevio.streamlib.player;

/**
 * What the controllers ask of the player's screen.
 */
public interface IControllerCallback {
    void onPlayerClose();

    void onToggleScreenOrientation(boolean landscape);

    void onPlaybackAllFinish();

    void onBottomControllerClose();

    void onRequestPermissions(int requestCode, String[] permissions);
}
