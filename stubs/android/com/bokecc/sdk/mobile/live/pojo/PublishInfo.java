// Stand-in for the CC live SDK's PublishInfo (com.bokecc.sdk.mobile.live.pojo), which no registry
// here serves: whether the room is broadcasting.
package com.bokecc.sdk.mobile.live.pojo;

public class PublishInfo {
    private final boolean publishing;

    public PublishInfo(boolean publishing) {
        this.publishing = publishing;
    }

    public boolean isPublishing() {
        return publishing;
    }
}
