/*
 * Wraps one PlayerState value, fixed at construction and exposed read-only.
 */
package com.lantavel.mfstudy.player

import com.lantavel.mfstudy.ui.widget.player.PlayerState

class PlayerStateHolder {
    constructor(state: PlayerState) {
        this.state = state
    }

    val state: PlayerState
}
