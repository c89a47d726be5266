// Stand-in for the Aliyun player's AliPlayer (com.aliyun.player), which no registry here serves: an
// IPlayer that takes a URL, VidAuth or VidSts source.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;

public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);

    void setDataSource(VidAuth source);

    void setDataSource(VidSts source);

    void enableLog(boolean enable);
}
