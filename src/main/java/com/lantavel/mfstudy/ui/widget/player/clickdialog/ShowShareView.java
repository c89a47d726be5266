/*
 * Share sheet view that inflates the share layout into itself and wires the cancel label and five
 * channel items to one click handler. onClick maps the clicked id to a ShareChannel and passes it
 * to a single listener, or reports cancel. Channels can be hidden one by one, and the title bar
 * shows only when a non-empty title is given.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_share.ShareChannel;

/**
 * 展示分享的视图，分享微信、朋友圈、QQ、QQ空间、微博
 */

public class ShowShareView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private TextView txvCancel;
    private View itvWx, itvMoments, itvQQ, itvQzone, itvWb;

    private TextView tv_title;
    private View topView;


    private ShareClickListener listener;

    public ShowShareView(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as root and attached, so the lookups that follow find the layout's
        // children.
        View content = inflater.inflate(R.layout.layout_share_dialog, this, true);
        bindViews(content);
    }

    private void bindViews(View root) {
        txvCancel = root.findViewById(R.id.txv_cancel);
        itvWx = root.findViewById(R.id.itv_wx);
        itvMoments = root.findViewById(R.id.itv_moments);
        itvQQ = root.findViewById(R.id.itv_qq);
        itvQzone = root.findViewById(R.id.itv_qzone);
        itvWb = root.findViewById(R.id.itv_wb);
        // The title id is taken from a different library's R class than the other ids.
        tv_title = root.findViewById(com.hb.dialog.R.id.tv_title);
        topView = root.findViewById(R.id.topView);

        // Listeners are attached only after every view has been looked up.
        setClickListeners();
    }

    private void setClickListeners() {
        txvCancel.setOnClickListener(this);

        itvWx.setOnClickListener(this);
        itvMoments.setOnClickListener(this);
        itvQQ.setOnClickListener(this);
        itvQzone.setOnClickListener(this);
        itvWb.setOnClickListener(this);
    }

    public void hideQzone() {
        // Clearing the listener as well as hiding the view means this item cannot raise QZone even
        // if it is made visible again; the next two methods work the same way.
        itvQzone.setOnClickListener(null);
        itvQzone.setVisibility(View.GONE);
    }

    public void hideMoments() {
        itvMoments.setOnClickListener(null);
        itvMoments.setVisibility(View.GONE);
    }

    public void hideWeibo() {
        itvWb.setOnClickListener(null);
        itvWb.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        // Null or empty clears the title and hides the top bar; otherwise the bar is shown with
        // the text.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            topView.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("");
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every click is ignored.
        switch (view.getId()) {
            case R.id.txv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.itv_wx:
                if (listener != null) {
                    listener.onShareTo(ShareChannel.WX);
                }
                break;
            case R.id.itv_moments:
                if (listener != null) {
                    listener.onShareTo(ShareChannel.Moments);
                }
                break;
            case R.id.itv_qq:
                if (listener != null) {
                    listener.onShareTo(ShareChannel.QQ);
                }
                break;
            case R.id.itv_qzone:
                if (listener != null) {
                    listener.onShareTo(ShareChannel.QZone);
                }
                break;
            case R.id.itv_wb:
                if (listener != null) {
                    listener.onShareTo(ShareChannel.WB);
                }
                break;
        }
    }


    /**
     * 分享点击事件
     */
    public interface ShareClickListener {
        /**
         * 分享至某处
         *
         * @param channel
         */
        void onShareTo(ShareChannel channel);

        /**
         * 取消点击事件
         */
        void onCancel();
    }

    /**
     * 分享视图点击事件监听器
     *
     * @param listener
     */
    public void setOnShareClickListener(ShareClickListener listener) {
        // Replaces any earlier listener, since only one is held.
        this.listener = listener;
    }

}
