// Stand-in for the Aliyun player's AliPlayerFactory (com.aliyun.player), which no registry here
// serves: makes the stand-in player (see StandInAliPlayer).
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInAliPlayer(context);
    }
}
