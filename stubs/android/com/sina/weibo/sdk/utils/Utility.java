// Stand-in for the Weibo SDK 4.x Utility (com.sina.weibo.sdk.utils), which no registry here
// serves: a fresh unique id for a shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
