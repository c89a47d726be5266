/*
 * Opens PictureSelector's image camera or gallery and turns their results into file paths.
 * openCamera2 and openGallery2 start the picker with request codes 909 and 188. The caller's
 * onActivityResult must then pass the code, result and intent to handleResult, which builds one
 * path per non-null item and hands the list to a callback. Both screens write compressed output to
 * the app cache directory, and getInstance shares one lazily created instance.
 */
package com.lantavel.mfstudy.net.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.media.GlideImageEngine;
import com.lantavel.mfstudy.net.photo.callback.PictureResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureHelper {
    private volatile static PictureHelper instance;

    public static PictureHelper getInstance() {
        if (instance == null) {
            synchronized (PictureHelper.class) {
                if (instance == null) {
                    instance = new PictureHelper();
                }
            }
        }
        return instance;
    }


    private PictureHelper() {


    }

    /**
     * 拍照
     */
    public void openCamera2(Activity activity) {
        // Captures images only, saving compressed copies as PNG in the cache directory; the result
        // comes back under code 909, which handleResult accepts.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())             // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageFormat(".png")                 // 拍照保存图片格式后缀
                .compress(true)                      // 启动压缩
                .synOrAsy(true)                      //同步true或异步false 压缩
                .compressSavePath(getCompressDir(activity.getApplicationContext()))//压缩图片保存地址
                .loadImageEngine(GlideImageEngine.getInstance())// 外部传入图片加载引擎
                .forResult(909);//结果回调onActivityResult code
    }

    /**
     * 打开选择相册
     *
     * @param i 选择张数
     */
    public void openGallery2(Activity activity, int i) {
        // A count of zero or less opens nothing, so no result or callback follows.
        if (i <= 0) {
            return;
        }

        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style);

        // A count of one caps selection at 1 with selection mode 1; larger counts cap at i with
        // mode 2.
        if (i == 1) {
            // 最大图片选择数量
            model.maxSelectNum(1)
                    .selectionMode(1);

        } else {
            model.maxSelectNum(i)
                    .selectionMode(2);

        }
        // Images over 100 KB are compressed at quality 50 into the cache directory, and the
        // gallery shows no camera entry; the result returns under code 188.
        model.isCamera(false)
                .isZoomAnim(true)
                .compress(true)                       // 是否压缩
                .compressQuality(50)                     // 图片压缩后输出质量 0~100
                .minimumCompressSize(100)                //大于多少kb压缩
                .synOrAsy(true)                      //同步true或异步false 压缩
                .compressSavePath(getCompressDir(activity.getApplicationContext()))//压缩图片保存地址
                .loadImageEngine(GlideImageEngine.getInstance())// 外部传入图片加载引擎
                .forResult(188);//结果回调onActivityResult code


    }

    /**
     * 打开相册、相机后返回的结果
     */
    public void handleResult(int requestCode, int resultCode, Intent data, PictureResultCallback callback) {
        // Cancelled results and codes other than 188 and 909 are ignored, and the callback is not
        // called.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188 || requestCode == 909) {
                List<String> paths = new ArrayList<>();
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    if (media != null) {
                        // Compressed items give their compressed path; others give the original
                        // path up to Android 9 and the Android Q copy path after it.
                        if (media.isCompressed()) {
                            //压缩后的图片路径
                            paths.add(media.getCompressPath());

                        } else {
                            //原图图片路径
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                paths.add(media.getOriginalPath());
                            } else {
                                paths.add(media.getAndroidQToPath());
                            }
                        }
                    }
                }
                // A null callback drops the paths, while an empty selection still delivers an
                // empty list.
                if (callback != null) {
                    callback.onResult(paths);
                }
            }

        }
    }


    /**
     * 获取压缩图片存放地址
     */
    private String getCompressDir(Context context) {
        // The cache directory is created if absent, so the picker has a place to write compressed
        // files.
        File file = context.getCacheDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

}
