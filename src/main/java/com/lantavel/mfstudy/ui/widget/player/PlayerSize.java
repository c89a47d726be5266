/*
 * Two size modes for the player: Small and Full.
 */
package com.lantavel.mfstudy.ui.widget.player;

public enum PlayerSize {
    Small,
    Full,
}
