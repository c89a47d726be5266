// Stand-in for the CC live SDK's DWLiveException (com.bokecc.sdk.mobile.live), which no registry
// here serves: what a failed login or a call out of turn reports.
package com.bokecc.sdk.mobile.live.Exception;

public class DWLiveException extends Exception {
    public DWLiveException(String message) {
        super(message);
    }
}
