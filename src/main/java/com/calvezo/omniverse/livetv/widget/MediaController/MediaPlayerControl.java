/*
 * Adds per-channel volume control to the platform's player-control contract.
 */
package com.calvezo.omniverse.livetv.widget.MediaController;

public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl
{
    public void setVolume(float left, float right);
}
