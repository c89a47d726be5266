// Stand-in for Aliyun MAN analytics' MANServiceProvider (com.alibaba.sdk.android.man), which no
// registry here serves: gives the one MANService.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return SERVICE;
    }
}
