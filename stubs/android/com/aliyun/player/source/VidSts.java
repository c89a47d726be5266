// Stand-in for the Aliyun player's VidSts (com.aliyun.player.source), which no registry here
// serves: a VOD video id played with STS credentials (only the id is kept here).
package com.aliyun.player.source;

import java.io.Serializable;

public class VidSts implements Serializable {
    private String vid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
