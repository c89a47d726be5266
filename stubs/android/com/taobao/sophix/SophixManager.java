// Stand-in for the Sophix hotfix SDK's SophixManager (see SophixApplication): keeps the settings it
// is given; initialize() finds no patch and tells the listener so.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public final class SophixManager {
    /** The code a listener gets when no patch was loaded. */
    public static final int CODE_NO_PATCH = 0;
    private static final SophixManager INSTANCE = new SophixManager();
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every setter but setPatchLoadStatusStub does nothing here; the SDK applies these settings.
     */
    public SophixManager setContext(Application application) {
        return this;
    }

    public SophixManager setAppVersion(String version) {
        return this;
    }

    public SophixManager setSecretMetaData(String appKey, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enable) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        if (listener != null) listener.onLoad(0, CODE_NO_PATCH, "no patch", 0);
    }
}
