// Stand-in for the Sophix hotfix SDK's patch listener (see com.taobao.sophix.SophixApplication).
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
