// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry here serves. No
// payment is ever made: payV2 answers as a user who cancelled (resultStatus "6001", empty result
// and memo). Only a test's own call to setNextResultForTest can make the next payV2 answer
// otherwise, once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call (one call), instead of the cancel. */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResultForTest = result != null ? new HashMap<>(result) : null;
    }

    /**
     * Returns at once, unlike the real payV2, which waits for the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResultForTest != null) {
                Map<String, String> result = nextResultForTest;
                nextResultForTest = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
