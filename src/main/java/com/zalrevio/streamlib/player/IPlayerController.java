/*
 * bindViews hands a controller the container and the player it drives.
 */
package com.zalrevio.streamlib.player;

public interface IPlayerController {
    void bindViews(PlayerContainer playerContainer, PlayerView playerView);
}
