// Stand-in for the Aliyun player's InfoCode (com.aliyun.player.bean), which no registry here
// serves: the kinds of information IPlayer.OnInfoListener receives.
package com.aliyun.player.bean;

public enum InfoCode {
    AutoPlayStart,
    LoopingStart,
    CurrentPosition,
    BufferedPosition,
    CacheSuccess,
    CacheError
}
