// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib, v2 API), which no registry
// here serves: the media kind a picker is opened for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
