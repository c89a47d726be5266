/*
 * Routes clicks on a download button and a close icon to a listener, choosing by view id. Clicks
 * on other ids, or clicks with no listener set, do nothing.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.view.View;
import android.widget.LinearLayout;

import com.lantavel.mfstudy.R;

public class ShowDownloadView extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setOnDownloadClickListener is called; until then both click cases are ignored.
     */
    private DownloadClickListener listener;

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so this handler serves any view it is registered on. Ids other
        // than the two cases fall through without effect.
        switch (v.getId()) {
            case R.id.btn_download:
                if (listener != null) {
                    listener.onDownloadClick();
                }
                break;
            case R.id.iv_download_dialog_close:
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
        }
    }


    /**
     * 下载点视图点击监听
     */
    public interface DownloadClickListener {
        /**
         * 下载点击事件
         */
        void onDownloadClick();

        /**
         * 关闭点击事件
         */
        void onCloseClick();
    }
   /**
     * 下载点视图点击监听初始化
     *
     * @param listener
     */
    public void setOnDownloadClickListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    protected ShowDownloadView() {
        super(null);
    }
}
