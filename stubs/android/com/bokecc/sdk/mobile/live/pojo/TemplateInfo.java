// Stand-in for the CC live SDK's TemplateInfo (com.bokecc.sdk.mobile.live.pojo), which no registry
// here serves: the room's layout template, here whether it has chat.
package com.bokecc.sdk.mobile.live.pojo;

public class TemplateInfo {
    private final boolean chatEnabled;

    public TemplateInfo(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }
}
