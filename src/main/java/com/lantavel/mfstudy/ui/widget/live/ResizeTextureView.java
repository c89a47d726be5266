package com.lantavel.mfstudy.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that keeps the video's aspect ratio: once setVideoSize is given a size, it measures
 * to the largest box of that ratio inside the space its parent offers.
 */
public class ResizeTextureView extends TextureView {

    /**
     * Both stay 0 until a positive size is set. While 0, onMeasure uses the parent's spec sizes
     * unchanged.
     */
    private int videoWidth;
    private int videoHeight;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes of 0 are ignored, so the view keeps filling its parent until a real size is known.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // A repeated report of the same size causes no new layout pass.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With EXACTLY or AT_MOST specs this is the spec size. Only UNSPECIFIED falls back to the
        // video size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Scaling needs all four sizes positive. Otherwise the spec sizes are kept as they are.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Fit inside: e.g. a 1280x720 video in a 1080x1080 box becomes 1080x607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // Ratios are compared by cross-multiplying in long, which avoids float and int
                // overflow. When the video is wider than the box, the width is kept and the height
                // shrinks.
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                // When the video is narrower, or of equal ratio, the height is kept and the width
                // shrinks. For equal ratios nothing changes.
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
