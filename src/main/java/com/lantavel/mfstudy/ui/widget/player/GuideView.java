package com.lantavel.mfstudy.ui.widget.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.library_common.util.DensityUtils;

/**
 * Gesture guide over a player in full screen: says what the left and right vertical drags do. It
 * shows the first time the player goes full screen and goes away for good at the first tap.
 */
public class GuideView extends FrameLayout {

    /**
     * Once true it is never reset here, so setScreenMode never shows the guide again on this
     * instance.
     */
    private boolean dismissed = false;

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#99000000"));
        TextView left = createText("上下滑动\n调节亮度");
        TextView right = createText("上下滑动\n调节音量");
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before hiding so that later switches to full screen keep the guide gone.
                dismissed = true;
                setVisibility(GONE);
            }
        });
        // Starts hidden; only setScreenMode with Full makes it visible.
        setVisibility(GONE);
    }

    private TextView createText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        // The 48dp side padding keeps each label clear of the screen edge it is pinned to.
        int padding = DensityUtils.dp2px(getContext(), 48f);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Shown in Full until dismissed, hidden in Small.
     */
    public void setScreenMode(PlayerSize screenMode) {
        // Any mode other than Full hides the guide, even if it was never dismissed.
        if (screenMode == PlayerSize.Full && !dismissed) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
