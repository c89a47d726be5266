// Stand-in for the Weibo SDK 4.x WebpageObject (com.sina.weibo.sdk.api), which no registry here
// serves: a web page to share, with its thumbnail bytes.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
