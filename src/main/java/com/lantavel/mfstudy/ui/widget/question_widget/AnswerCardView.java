/*
 * Draws an answer sheet: a title line, then one numbered circle per QuestionAnswer, five to a row,
 * and reports which circle was tapped. setData stores the list and page values and works out the
 * row count. onMeasure turns the row count into the view height, and onSizeChanged records the
 * width. drawAnswers and indexAt use the same grid formula with these values, so what is drawn and
 * what is hit line up. In exam mode a circle is shown as selected, answered or blank; otherwise as
 * blank, correct or wrong, by comparing each user answer with the stored answer. The layout sizes
 * are static, so each instance's initPaints rewrites them for every instance.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.QuestionsBean;

import java.util.ArrayList;

public class AnswerCardView extends View {

    protected static int contentTextSize;
    protected static int subTextSize;
    private Paint correctPaint;
    private Paint wrongPaint;
    private Paint blankPaint;
    private Paint contentPaint;
    private Paint whitePaint;
    private Paint titlePaint;
    private Paint selectedPaint;

    private Paint strokePaint;
    private Paint selectedTextPaint;
    private int yesColor;
    private int noColor;
    private int borderColor;
    private int contentColor;
    private int whiteColor;

    private int grayColor;

    private int lightGrayColor;
    private int strokeColor;
    private int selectedTextColor;

    /**
     * Assigned by reference in setData; setAnswerIndex writes user answers into these same
     * objects.
     */
    private ArrayList<QuestionsBean.QuestionAnswer> answers;

    /**
     * Static, so they are shared by all instances and re-read from resources by each constructor.
     */
    protected static int titleHeight;
    protected static int viewSize;
    protected static int lineMargin;
    /**
     * Rows of five; 0 when there is no data, which leaves onMeasure with only the title height.
     */
    private int rowCount;
    /**
     * Zero-based list position drawn with the outline style in exam mode; -1 matches no circle.
     */
    private int selectedIndex;
    private String title;
    /**
     * Passed back unchanged to the click listener.
     */
    private int pageIndex;

    /**
     * Added to the one-based position to form the printed number; e.g. offset 20 prints 21 on the
     * first circle.
     */
    private int numberOffset = 0;
    /**
     * Fixed at construction; it decides which paints exist, so the draw branches must follow the
     * same flag.
     */
    private boolean examMode;

    public AnswerCardView(Context context, boolean examMode) {
        super(context);
        this.examMode  = examMode;
        this.selectedIndex = -1;
        initPaints(context);
    }

    private void initPaints(Context context) {
        Resources res = context.getResources();
        grayColor = res.getColor(R.color.text_gray);
        borderColor = Color.parseColor("#cccccc");
        contentColor = res.getColor(R.color.text_content);
        whiteColor = res.getColor(R.color.text_white);
        // Only the paints for the chosen mode are created; the others stay null, and drawAnswers
        // never reaches them in that mode.
        if (examMode) {
            lightGrayColor = res.getColor(R.color.text_gray_light);
            strokeColor = res.getColor(R.color.choice_bg_no);
            selectedTextColor = res.getColor(R.color.choice_bg_no);

            selectedPaint = new Paint();
            selectedPaint.setFakeBoldText(true);
            selectedPaint.setAntiAlias(true);
            selectedPaint.setColor(lightGrayColor);
            selectedPaint.setTextAlign(Paint.Align.CENTER);
            selectedPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint();
            strokePaint.setFakeBoldText(false);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(this.strokeColor);
            strokePaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        } else {
            yesColor = res.getColor(R.color.choice_bg_yes);
            noColor = res.getColor(R.color.choice_bg_no);
            correctPaint = new Paint();
            correctPaint.setFakeBoldText(true);
            correctPaint.setAntiAlias(true);
            correctPaint.setColor(yesColor);
            correctPaint.setTextAlign(Paint.Align.CENTER);
            correctPaint.setStyle(Paint.Style.FILL);

            wrongPaint = new Paint();
            wrongPaint.setFakeBoldText(true);
            wrongPaint.setAntiAlias(true);
            wrongPaint.setColor(noColor);
            wrongPaint.setTextAlign(Paint.Align.CENTER);
            wrongPaint.setStyle(Paint.Style.FILL);
        }

        // These sizes feed onMeasure, drawAnswers and indexAt.
        titleHeight = (int) res.getDimension(R.dimen.answer_card_title_height);
        viewSize = (int) res.getDimension(R.dimen.answer_card_view_size);
        lineMargin = (int) res.getDimension(R.dimen.answer_card_line_margin);

        contentTextSize = res.getDimensionPixelSize(R.dimen.text_content);
        subTextSize = res.getDimensionPixelSize(R.dimen.text_sub_content);
        blankPaint = new Paint();
        blankPaint.setFakeBoldText(false);
        blankPaint.setAntiAlias(true);
        blankPaint.setColor(borderColor);
        blankPaint.setTextAlign(Paint.Align.CENTER);
        blankPaint.setStyle(Paint.Style.STROKE);
        blankPaint.setStrokeWidth(2);

        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setTextSize(subTextSize);
        contentPaint.setColor(contentColor);
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setTextAlign(Paint.Align.CENTER);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setTextSize(subTextSize);
        whitePaint.setColor(whiteColor);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(contentTextSize);
        titlePaint.setColor(grayColor);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing, not even the title, is drawn while there is no data.
        if (answers != null && answers.size() > 0) {
            drawTitle(canvas);
            drawAnswers(canvas);
        }
    }

    private void drawTitle(Canvas canvas) {
        String text = this.title == null ? "" : this.title;
        Rect rect = new Rect();
        titlePaint.getTextBounds(text, 0, text.length(), rect);
        // With center alignment, an x of half the text width puts the text's left edge near 0. The
        // baseline is half of titleHeight plus half the text height, which centres the text in the
        // title band; e.g. height 40 and text height 14 give y = 27.
        canvas.drawText(text,rect.width() /2, (titleHeight +rect.height())/2,titlePaint);
    }

    /**
     * Uses the width from onSizeChanged: the space left after five diameters is split into four
     * gaps, less one pixel, and each centre is placed by column i % 5 and row i / 5. E.g. width
     * 500 and viewSize 60 give a gap of 49; column 0 centres at x 32 and column 4 at 468, ending
     * at 498. Rows step down by viewSize plus lineMargin below titleHeight. indexAt repeats these
     * formulas, so a layout change must go into both.
     */
    private void drawAnswers(Canvas canvas) {
        // answers are laid out five to a row below the title
        int xGap = (width - 5 * viewSize)/4 - 1;
        ArrayList<QuestionsBean.QuestionAnswer> answers = this.answers;
        for (int i = 0; i < answers.size(); i++) {
            int cx = viewSize / 2 + i % 5 * xGap + i % 5 * viewSize + 2;
            int cy = viewSize / 2 + i / 5 * lineMargin + i / 5 * viewSize + titleHeight;
            QuestionsBean.QuestionAnswer answer = answers.get(i);
            // The printed number is one-based and shifted by numberOffset; i stays a zero-based
            // list position.
            String num = (i + 1) + numberOffset + "";
            Rect rect = new Rect();
            if (examMode) {
                // Selection is checked before the answer, so a selected question shows the outline
                // even when it already has an answer.
                if(selectedIndex == i) {

                    canvas.drawCircle(cx,cy,viewSize/2f,strokePaint);
                    contentPaint.getTextBounds(num,0, num.length(),rect);
                    // Created on first use and reused on later draws.
                    if (selectedTextPaint == null) {
                        selectedTextPaint = new Paint();
                        selectedTextPaint.setAntiAlias(true);
                        selectedTextPaint.setTextSize(subTextSize);
                        selectedTextPaint.setColor(selectedTextColor);
                        selectedTextPaint.setStyle(Paint.Style.FILL);
                        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    // Adding half the text height to the centre puts the baseline so the digits
                    // sit roughly centred in the circle.
                    canvas.drawText(num, cx,cy + rect.height()/2f, selectedTextPaint);
                } else if (TextUtils.isEmpty(answer.getUserAnswer())) {
                    canvas.drawCircle(cx,cy,viewSize/2f,blankPaint);
                    contentPaint.getTextBounds(num,0, num.length(),rect);
                    canvas.drawText(num, cx,cy + rect.height()/2f, contentPaint);
                } else {
                    // Answered in exam mode: a filled circle with a white number, and no right or
                    // wrong shown.
                    canvas.drawCircle(cx, cy, viewSize / 2f, selectedPaint);
                    whitePaint.getTextBounds(num, 0, num.length(), rect);
                    canvas.drawText(num, cx, cy + rect.height() / 2f, whitePaint);
                }
            } else if (TextUtils.isEmpty(answer.getUserAnswer())) {
                canvas.drawCircle(cx,cy,viewSize/2f,blankPaint);
                contentPaint.getTextBounds(num,0, num.length(),rect);
                canvas.drawText(num, cx,cy + rect.height()/2f, contentPaint);
            } else if (!TextUtils.isEmpty(answer.getAnswer()) && answer.getAnswer().equalsIgnoreCase(answer.getUserAnswer())) {
                canvas.drawCircle(cx,cy,viewSize/2f, correctPaint);
                whitePaint.getTextBounds(num,0, num.length(),rect);
                canvas.drawText(num, cx,cy + rect.height()/2f, whitePaint);
            } else {
                canvas.drawCircle(cx, cy, viewSize / 2f, wrongPaint);
                whitePaint.getTextBounds(num, 0, num.length(), rect);
                canvas.drawText(num, cx, cy + rect.height() / 2f, whitePaint);
            }
        }
    }

    /**
     * With a non-empty list it stores every value and returns true; rowCount rounds up to rows of
     * five, e.g. 12 items give 11 / 5 + 1 = 3. A null or empty list clears the data and returns
     * false but keeps the old title. Nothing here re-measures or redraws; the values take effect
     * on the next measure and draw pass.
     */
    public boolean setData(ArrayList<QuestionsBean.QuestionAnswer> answers, String title, int pageIndex, int selectedIndex, int numberOffset){
        if (answers != null && answers.size()>0) {
            this.selectedIndex = selectedIndex;
            this.pageIndex = pageIndex;
            this.answers = answers;
            this.numberOffset = numberOffset;
            this.title = title;
            rowCount = (answers.size()-1) / 5 + 1;
            return true;
        } else {
            this.answers = null;
            this.rowCount = 0;
            this.selectedIndex = -1;
            this.pageIndex = 0;
            this.numberOffset = 0;
            return false;
        }
    }

    /**
     * Copies the given item's user answer onto the first stored item with the same question id and
     * leaves the rest untouched. It reads the list stored by setData directly, so call it only
     * after setData has returned true; it does not redraw.
     */
    public void setAnswerIndex(QuestionsBean.QuestionAnswer answer) {
        for (QuestionsBean.QuestionAnswer qu: answers) {
            if (qu != null && qu.getQuestion_id().equals(answer.getQuestion_id())) {
                qu.setUserAnswer(answer.getUserAnswer());
                break;
            }
        }
    }

    private int measuredHeight;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the title band plus one diameter and one lineMargin per row; e.g. 3 rows,
        // viewSize 60, lineMargin 20 and titleHeight 40 give 280. The width is taken from the spec
        // as given. indexAt uses this stored height as its lower bound.
        measuredHeight = viewSize* rowCount + lineMargin * rowCount + titleHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    private int width;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for the column gap in drawAnswers and the bounds in indexAt; it is 0 until the
        // first size change.
        width = w;
    }

    /**
     * Returns the zero-based position of the first circle whose enclosing square, viewSize wide
     * around the same centres drawAnswers uses, holds the point. It returns -1 outside the view,
     * inside the title band, or in a gap.
     */
    private int indexAt(float x, float y) {
        if (x < 0 || x > width || y < titleHeight || y > measuredHeight) {
            return -1;
        }
        int index = -1;
        int xGap = (width - 5 * viewSize)/4 - 1;
        ArrayList<QuestionsBean.QuestionAnswer> answers = this.answers;
        for (int i = 0; i < answers.size(); i++) {
            int cx = viewSize / 2 + i % 5 * xGap + i % 5 * viewSize + 2;
            int cy = viewSize / 2 + i / 5 * lineMargin + i / 5 * viewSize + titleHeight;
            QuestionsBean.QuestionAnswer answer = answers.get(i);
            if (x >= cx - viewSize / 2 && x <= cx + viewSize / 2 && y >= cy - viewSize / 2 && y <= cy + viewSize / 2) {
                index = i;
                break;
            }

        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            // Only the lift-off point is tested; a hit reports the page and the zero-based
            // position.
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX(), event.getY());
                if (index != -1 && itemClickListener != null) {
                    itemClickListener.onItemClick(pageIndex, index);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
        // ACTION_UP.
        return true;
    }

    public interface OnItemClickListener {
        /**
         * index is the zero-based list position, not the printed number.
         */
        void onItemClick(int pageIndex, int index);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
