// Stand-in for Aliyun MAN analytics' MANService (com.alibaba.sdk.android.man), which no registry
// here serves: gives the one MANAnalytics.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
