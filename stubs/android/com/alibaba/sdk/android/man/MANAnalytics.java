// Stand-in for Aliyun MAN analytics' MANAnalytics (com.alibaba.sdk.android.man), which no registry
// here serves: nothing is sent anywhere; each call is recorded in memory, readable by getRecords.
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.List;

public class MANAnalytics {
    private final List<String> records = new ArrayList<>();

    MANAnalytics() {
    }

    public synchronized void userRegister(String usernick) {
        records.add("userRegister:" + usernick);
    }

    public synchronized void updateUserAccount(String usernick, String userid) {
        records.add("updateUserAccount:" + usernick + ":" + userid);
    }

    /** What the app told the service so far, oldest first, as "call:argument[:argument]". */
    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
