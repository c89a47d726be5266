/*
 * Playing or not, as VideoPlayer reports it through PlayerListener.onStateChanged.
 */
package com.lantavel.mfstudy.ui.widget.player;

public enum PlayerState {
    Playing,
    NotPlaying
}
