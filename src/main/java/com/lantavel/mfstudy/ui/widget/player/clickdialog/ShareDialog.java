/*
 * Builds and shows an animated share sheet in its constructor and turns each channel tap into a
 * callback. Before reporting a channel, it checks that the matching client app is installed. If
 * the client is missing, it reports an error instead. Every path through the tap handler, and
 * cancel, closes the dialog.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.app.Activity;

import com.lantavel.mfstudy.library_common.util.AppInfo;
import com.lantavel.mfstudy.library_share.ShareChannel;
import com.lantavel.mfstudy.ui.widget.player.PlayerSize;

/**
 * <pre>
 *     desc   :  分享弹框
 * </pre>
 */
public class ShareDialog {
    public interface ShareCallback {
        /**
         * 确认分享
         *
         * @param shareChannel
         */

        public void onShare(ShareChannel shareChannel);


        public void onShareError(String errorTips, int code);
    }

    /**
     * index 1 limits the sheet to WeChat and QQ by hiding QZone, Moments and Weibo; any other
     * value shows all five. shareCallback may be null, and then taps only close the dialog.
     */
    public ShareDialog(final Activity context, final PlayerSize playerSize, String title, int index, final ShareCallback shareCallback) {
        final AnimatedDialog dialog = new AnimatedDialog(context, playerSize);
        final ShowShareView shareView = new ShowShareView(context);
        shareView.setTitle(title);
        if (index == 1) {
            shareView.hideQzone();
            shareView.hideMoments();
            shareView.hideWeibo();
        }
        dialog.setContentView(shareView);
        dialog.show();
        shareView.setOnShareClickListener(new ShowShareView.ShareClickListener() {
            @Override
            public void onShareTo(ShareChannel channel) {
                // WeChat and Moments both need WeChat, QQ and QZone need QQ, and Weibo needs the
                // Weibo client. A missing client gives onShareError with code 0 and skips onShare.
                if (channel == ShareChannel.WX || channel == ShareChannel.Moments) {
                    if (!AppInfo.isWeChatInstalled(context)) {
                        if (shareCallback != null) {
                            shareCallback.onShareError("您当前没有安装微信", 0);
                        }
                        dialog.dismiss();
                        return;
                    }
                } else if (channel == ShareChannel.QQ || channel == ShareChannel.QZone) {
                    if (!AppInfo.isQQInstalled(context)) {
                        if (shareCallback != null) {
                            shareCallback.onShareError("您当前没有安装QQ客户端", 0);
                        }
                        dialog.dismiss();
                        return;
                    }
                } else if (channel == ShareChannel.WB) {
                    if (!AppInfo.isWeiboInstalled(context)) {
                        if (shareCallback != null) {
                            shareCallback.onShareError("您当前没有安装新浪微博客户端", 0);
                        }
                        dialog.dismiss();
                        return;
                    }
                }
                // Reached only when the chosen channel's client is installed.
                if (shareCallback != null) {
                    shareCallback.onShare(channel);
                }
                dialog.dismiss();
            }


            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }


}
