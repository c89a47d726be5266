// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib, v2 API), which no registry
// here serves: selection modes and the default request codes. (The app's PictureHelper uses 1/2 and
// 188/909 as literals, the same values.)
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
    public static final int REQUEST_CAMERA = 909;

    private PictureConfig() {
    }
}
