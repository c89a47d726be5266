/*
 * Receives the image paths gathered by the picture helper's result handling.
 */
package com.lantavel.mfstudy.net.photo.callback;

import java.util.List;

public interface PictureResultCallback {
    /**
     * 返回选择的图片路径
     */
    void onResult(List<String> list);
}
