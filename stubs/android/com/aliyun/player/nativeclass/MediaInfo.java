// Stand-in for the Aliyun player's MediaInfo (com.aliyun.player.nativeclass), which no registry
// here serves: what the player knows of the prepared media, here its duration in ms.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
