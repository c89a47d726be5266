package com.lantavel.mfstudy.library_pay;

import java.util.Map;

/**
 * Alipay's payV2 result map read into its three fields: resultStatus (a PayStatus code such as
 * "9000"), result and memo. A null map leaves all three null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Keys missing from the map leave their fields null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // The key names are the ones payV2 returns.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
