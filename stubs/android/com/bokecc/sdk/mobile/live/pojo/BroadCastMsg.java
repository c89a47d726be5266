// Stand-in for the CC live SDK's BroadCastMsg (com.bokecc.sdk.mobile.live.pojo), which no registry
// here serves: one broadcast of the room's history.
package com.bokecc.sdk.mobile.live.pojo;

public class BroadCastMsg {
    private String content;

    public BroadCastMsg(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
