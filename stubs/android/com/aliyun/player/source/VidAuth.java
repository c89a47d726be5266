// Stand-in for the Aliyun player's VidAuth (com.aliyun.player.source), which no registry here
// serves: a VOD video id with its play-auth token.
package com.aliyun.player.source;

import java.io.Serializable;

public class VidAuth implements Serializable {
    private String vid;
    private String playAuth;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
