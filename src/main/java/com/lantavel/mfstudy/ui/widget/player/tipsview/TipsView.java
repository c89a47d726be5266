package com.lantavel.mfstudy.ui.widget.player.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.player.bean.ErrorCode;
import com.lantavel.mfstudy.library_common.util.DensityUtils;

/**
 * Overlay over a player with three tips: the mobile-data tip (continue / stop), the error tip
 * (with one retry button) and the loading tip. Each tip covers the player and takes its touches;
 * with no tip showing, touches pass through to the views below.
 */
public class TipsView extends FrameLayout {

    /**
     * The code the video screen passes for 当前网络不可用; its button asks for a refresh.
     */
    private static final int ERROR_NO_NETWORK = 4014;

    /**
     * The tips are added in this order, so the loading tip, added last, draws above the other two
     * when more than one shows.
     */
    private LinearLayout netChangeTip;
    private LinearLayout errorTip;
    private TextView errorText;
    private TextView errorButton;
    private LinearLayout loadingTip;

    private int errorCode;
    private TipsClickListener tipsClickListener;

    public TipsView(Context context) {
        super(context);
        init();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 流量提示
        netChangeTip = createTip();
        netChangeTip.addView(createText("当前为移动网络，继续播放将消耗流量"));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        TextView continueButton = createButton("继续播放");
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsClickListener != null) {
                    tipsClickListener.onContinuePlay();
                }
            }
        });
        TextView stopButton = createButton("停止播放");
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsClickListener != null) {
                    tipsClickListener.onStopPlay();
                }
            }
        });
        buttons.addView(continueButton);
        buttons.addView(stopButton);
        netChangeTip.addView(buttons);
        addView(netChangeTip);

        // 错误提示
        errorTip = createTip();
        errorText = createText("");
        errorTip.addView(errorText);
        errorButton = createButton("重试");
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorButtonClick();
            }
        });
        errorTip.addView(errorButton);
        addView(errorTip);

        // 加载提示
        loadingTip = createTip();
        loadingTip.setBackgroundColor(Color.TRANSPARENT);
        // The loading tip only shows; taps still reach the controls below.
        loadingTip.setClickable(false);
        loadingTip.addView(new ProgressBar(getContext()));
        loadingTip.addView(createText("加载中…"));
        addView(loadingTip);

        // Every tip starts hidden, so a new view lets touches through until a show method is
        // called.
        hideAll();
    }

    /**
     * An expired play auth asks the host for a new one; no network asks for a refresh; any other
     * error asks for a replay.
     */
    private void onErrorButtonClick() {
        // With no listener set, every tip button does nothing.
        if (tipsClickListener == null) {
            return;
        }
        // errorCode keeps the code of the last showErrorTipView call, so the button acts on the
        // error now shown.
        if (errorCode == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {
            tipsClickListener.onTimeExpiredError();
        } else if (errorCode == ERROR_NO_NETWORK) {
            tipsClickListener.onRefresh();
        } else {
            tipsClickListener.onReplay();
        }
    }

    private LinearLayout createTip() {
        LinearLayout tip = new LinearLayout(getContext());
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundColor(Color.parseColor("#CC000000"));
        // Clickable so a shown tip takes the touches instead of the gesture layer below it.
        tip.setClickable(true);
        tip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tip;
    }

    private TextView createText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(getContext(), 8f);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private TextView createButton(String text) {
        TextView button = createText(text);
        button.setTextColor(Color.parseColor("#FFC107"));
        int padding = DensityUtils.dp2px(getContext(), 16f);
        // Reuses the text style and changes only colour and padding: 16 dp at the sides, 8 dp
        // above and below.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        return button;
    }

    public void setOnTipClickListener(TipsClickListener tipsClickListener) {
        this.tipsClickListener = tipsClickListener;
    }

    public void showNetChangeTip() {
        // Hides the loading tip; the error tip is left as it is.
        loadingTip.setVisibility(GONE);
        netChangeTip.setVisibility(VISIBLE);
    }

    public void hideNetChangeTip() {
        netChangeTip.setVisibility(GONE);
    }

    /**
     * Shows msg with the retry button; extra is the server's own error code, not shown.
     */
    public void showErrorTipView(int code, String extra, String msg) {
        errorCode = code;
        errorText.setText(msg);
        // The label and the click both go by the same code, so a no-network error shows a refresh
        // button that asks for a refresh.
        errorButton.setText(code == ERROR_NO_NETWORK ? "刷新" : "重试");
        loadingTip.setVisibility(GONE);
        netChangeTip.setVisibility(GONE);
        errorTip.setVisibility(VISIBLE);
    }

    /**
     * True only while the error tip is visible; hideAll makes it false.
     */
    public boolean isErrorShow() {
        return errorTip.getVisibility() == VISIBLE;
    }

    public void showLoading() {
        // Leaves the other tips as they are; the loading tip is not clickable, so touches go on to
        // the tip or view below it.
        loadingTip.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingTip.setVisibility(GONE);
    }

    public void hideAll() {
        netChangeTip.setVisibility(GONE);
        errorTip.setVisibility(GONE);
        loadingTip.setVisibility(GONE);
    }

    public interface TipsClickListener {
        /**
         * 流量提示：继续播放
         */
        void onContinuePlay();

        /**
         * 流量提示：停止播放
         */
        void onStopPlay();

        /**
         * 错误提示：重试
         */
        void onReplay();

        /**
         * 无网络提示：刷新
         */
        void onRefresh();

        /**
         * 播放凭证过期
         */
        void onTimeExpiredError();
    }
}
