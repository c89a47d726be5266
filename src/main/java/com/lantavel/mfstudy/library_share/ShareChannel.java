/*
 * Share targets that ShareHelper routes to WeChat, QQ or Weibo.
 */
package com.lantavel.mfstudy.library_share;

public enum ShareChannel {
    WX, Moments, QQ, QZone, WB
}
