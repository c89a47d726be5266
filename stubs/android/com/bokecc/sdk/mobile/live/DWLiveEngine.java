// Stand-in for the CC live SDK's DWLiveEngine (com.bokecc.sdk.mobile.live), which no registry here
// serves: holds the application context the SDK was started with (init), null until then.
package com.bokecc.sdk.mobile.live;

import android.content.Context;

public class DWLiveEngine {
    private static final DWLiveEngine INSTANCE = new DWLiveEngine();
    private Context context;

    private DWLiveEngine() {
    }

    public static DWLiveEngine getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }
}
