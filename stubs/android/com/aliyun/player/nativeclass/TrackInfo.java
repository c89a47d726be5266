// Stand-in for the Aliyun player's TrackInfo (com.aliyun.player.nativeclass), which no registry
// here serves: one track (stream) of the media and its kind.
package com.aliyun.player.nativeclass;

import java.io.Serializable;

public class TrackInfo implements Serializable {
    public enum Type {
        TYPE_VIDEO, TYPE_AUDIO, TYPE_SUBTITLE, TYPE_VOD
    }

    private Type type = Type.TYPE_VOD;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
