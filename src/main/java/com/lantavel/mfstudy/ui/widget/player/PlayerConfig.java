/*
 * Public static fields hold shared player settings that any code can overwrite;
 * VideoPlayer.setVidAuth stores each new play auth string in playAuth.
 */
package com.lantavel.mfstudy.ui.widget.player;

public class PlayerConfig {

    public static String authType = "VidAuth"; //默认的authType

    public static String accessKeyId = "";

    public static String region = "cn-shanghai"; //默认的region

    public static String playAuth = "";

    public static String defaultUrl = "http://player.alicdn.com/video/aliyunmedia.mp4";
}
