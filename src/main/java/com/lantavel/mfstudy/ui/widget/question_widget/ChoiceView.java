/*
 * A single answer-choice row inflated from a layout: a number label, a content text and a result
 * icon inside a clickable container. Taps on the container go to the ClickListener with the stored
 * number, but only after setTvNum has supplied one. setStatus switches the row among normal,
 * selected and result looks by changing the container background, the text colours, the number's
 * background and the icon. It remembers the previous state so that a result icon is cleared on the
 * return to normal.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;

public class ChoiceView extends LinearLayout {

    private ClickListener clickListener;
    private String num;
    private LinearLayout container;
    private TextView numText;
    private TextView contentText;
    private ImageView resultImage;

    private int normalTextColor;
    private int selectedTextColor;
    private int noIcon;
    private int yesIcon;

    /**
     * Starts null, so the first setStatus call always applies its look; getStatus returns null
     * until then.
     */
    private ChoiceStatus status;

    public ChoiceView(Context context) {
        super(context);
        init(context);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the returned view is this one.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choice_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
        container = (LinearLayout) view.findViewById(R.id.lv_choice_content);
        numText = (TextView) view.findViewById(R.id.tv_num);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        resultImage = (ImageView) view.findViewById(R.id.iv_result);
        Resources resources = context.getResources();
        normalTextColor = resources.getColor(R.color.text_content);
        selectedTextColor = resources.getColor(R.color.text_white);
        yesIcon = R.mipmap.ic_yes;
        noIcon = R.mipmap.ic_no;
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No click is reported until a number has been set, so listeners never receive a
                // null num.
                if (clickListener != null && num != null) {
                    clickListener.onChoiceClick(num, ChoiceView.this);
                }
            }
        });
    }

    /**
     * Null or empty input is ignored, keeping the earlier number and label text.
     */
    public void setTvNum(String num){
        if(!TextUtils.isEmpty(num)){
            this.num = num;
            numText.setText(num);
        }
    }

    /**
     * Null until setTvNum receives a non-empty value.
     */
    public String getTvNum(){
        return num;
    }

    /**
     * Null or empty input is ignored, so the previous content stays shown.
     */
    public void setTvContent(String content){
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * Takes a drawable resource id. In NORMAL this image stays; RESULT_YES or RESULT_NO replaces
     * it with their own icon.
     */
    public void setIvResult(int type){
        resultImage.setImageResource(type);
    }

    public void setClickListener(ClickListener listener){
        this.clickListener = listener;
    }

    public void setStatus(ChoiceStatus status){
        // Applying the current state again does nothing, so the icon handling below runs only on a
        // real change. The argument must be non-null, because the switch reads it.
        if (this.status == status) {
            return;
        }
        ChoiceStatus previous = this.status;
        this.status = status;
        switch (status) {
            case NORMAL:
                container.setBackgroundResource(R.drawable.choice_bg_normal);
                this.numText.setTextColor(normalTextColor);
                this.numText.setBackground(null);
                this.contentText.setTextColor(normalTextColor);
                // The icon stays visible in NORMAL and keeps an image set by setIvResult; an icon
                // left by a result state is cleared.
                if (previous == ChoiceStatus.RESULT_YES || previous == ChoiceStatus.RESULT_NO) {
                    this.resultImage.setImageDrawable(null);
                }
                this.resultImage.setVisibility(VISIBLE);
                break;
            // Uses the same container background as RESULT_YES, but hides the icon instead of
            // setting one.
            case SELECTED_WOEK:
                container.setBackgroundResource(R.drawable.choice_bg_yes);
                this.numText.setTextColor(selectedTextColor);
                this.numText.setBackground(null);
                this.contentText.setTextColor(selectedTextColor);
                this.resultImage.setVisibility(INVISIBLE);
                break;
            // The two exam selection states differ only in the shape drawn behind the number; both
            // keep the content text in the normal colour.
            case SELECTED_EXAM_SINGLE:
                container.setBackgroundResource(R.drawable.choice_bg_selectedl_exam);
                this.numText.setTextColor(selectedTextColor);
                this.numText.setBackground(getResources().getDrawable(R.drawable.shape_choice_circle_black));
                this.contentText.setTextColor(normalTextColor);
                this.resultImage.setVisibility(INVISIBLE);
                break;
            case SELECTED_EXAM_MUL:
                container.setBackgroundResource(R.drawable.choice_bg_selectedl_exam);
                this.numText.setTextColor(selectedTextColor);
                this.numText.setBackground(getResources().getDrawable(R.drawable.shape_choice_redius_black));
                this.contentText.setTextColor(normalTextColor);
                this.resultImage.setVisibility(INVISIBLE);
                break;
            // Each result state sets its own icon and shows it; moving from either back to NORMAL
            // clears that icon.
            case RESULT_YES:
                container.setBackgroundResource(R.drawable.choice_bg_yes);
                this.numText.setTextColor(selectedTextColor);
                this.numText.setBackground(null);
                this.contentText.setTextColor(selectedTextColor);
                this.resultImage.setImageResource(yesIcon);
                this.resultImage.setVisibility(VISIBLE);
                break;
            case RESULT_NO:
                container.setBackgroundResource(R.drawable.choice_bg_no);
                this.numText.setTextColor(selectedTextColor);
                this.numText.setBackground(null);
                this.contentText.setTextColor(selectedTextColor);
                this.resultImage.setImageResource(noIcon);
                this.resultImage.setVisibility(VISIBLE);
                break;
        }
    }

    public ChoiceStatus getStatus() {
        return status;
    }

    public interface ClickListener{
        /**
         * num is the label given to setTvNum, and view is the tapped row, so the caller can change
         * its status.
         */
        void onChoiceClick(String num, ChoiceView view);
    }
}
