// Stand-in for the Aliyun player's UrlSource (com.aliyun.player.source), which no registry here
// serves: a media address (a URL or a local file path) to play.
package com.aliyun.player.source;

import java.io.Serializable;

public class UrlSource implements Serializable {
    private String uri;
    private String title;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    // Display title of the media (SourceBase.setTitle in the real SDK).
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
