// Stand-in for PictureSelector's ImageEngine (com.luck.picture.lib, v2 API), which no registry here
// serves: how a picker loads its thumbnails. This stand-in opens the system picker, which shows its
// own thumbnails, so nothing here calls the engine; every method has a no-op default so an engine
// may implement any of them.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    default void loadImage(Context context, String url, ImageView imageView) {
    }

    default void loadFolderImage(Context context, String url, ImageView imageView) {
    }

    default void loadAsGifImage(Context context, String url, ImageView imageView) {
    }

    default void loadGridImage(Context context, String url, ImageView imageView) {
    }
}
