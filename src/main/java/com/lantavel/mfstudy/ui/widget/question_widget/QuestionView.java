/*
 * Renders one question as a scrollable view and reports the user's actions through
 * QuestionListener. setQuestion must run first: it stores the question type, fills the stem texts,
 * builds either ChoiceView options or a single EditText in optionContainer, and resets the confirm
 * button and answerBuffer. Taps on choices go through one shared listener. For single and boolean
 * questions it submits at once; for multi-select questions it toggles letters in answerBuffer, and
 * the confirm button submits the sorted buffer or the typed text. updateAnswerState then restyles
 * the options for an in-progress or final answer and may call onAnswerChecked.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.CharArrayUtils;
import com.lantavel.mfstudy.library_common.util.SpanUtils;
import com.lantavel.mfstudy.media.TextFormatter;
import com.lantavel.mfstudy.model.bean.QuestionsBean;

public class QuestionView extends ScrollView implements View.OnClickListener {

    private Context context;

    private TextView stemText;
    private TextView parentStemText;
    private LinearLayout optionContainer;
    private View answerDetailView;
    private TextView answerTitleText;
    private TextView answerNameText;
    private TextView answerDetailText;
    private Button confirmButton;
    private Button commentButton;

    /**
     * Picked option letters in click order for multiple and uncertain questions. setQuestion
     * creates it only for types other than single and boolean choice, and onClick and the choice
     * listener read it with no null check, so setQuestion must have run first.
     */
    private StringBuffer answerBuffer;

    /**
     * Set by setQuestion; it picks the branch taken in onClick, in the choice listener and in
     * updateAnswerState.
     */
    private QuestionType questionType;
    private QuestionListener listener;
    private LayoutInflater inflater;
    /**
     * Created lazily and shared by every ChoiceView. It reads questionType when tapped, so it
     * follows whichever question is currently set.
     */
    private ChoiceView.ClickListener choiceClickListener;

    public QuestionView(Context context) {
        super(context);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. It inflates item_question into this ScrollView and routes both
     * buttons to onClick; the views found here are reused across setQuestion calls.
     */
    private void init(Context context) {
        this.context = context;
        setScrollBarSize(0);
        setVerticalScrollBarEnabled(false);
        //initView
        inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_question, this, true);
        optionContainer = view.findViewById(R.id.ll_option_container);
        stemText = view.findViewById(R.id.tv_stem);
        parentStemText = view.findViewById(R.id.tv_parent_stem);
        answerTitleText = view.findViewById(R.id.tv_answer_title);
        answerNameText = view.findViewById(R.id.tv_answer_name);
        answerDetailText = view.findViewById(R.id.tv_answer_detail);
        answerDetailView = view.findViewById(R.id.lv_answer_detail);
        confirmButton = view.findViewById(R.id.btn_confirm);
        commentButton = view.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_comment:
                if (listener != null) {
                    listener.onCommentClick();
                }
                break;
            case R.id.btn_confirm:
                if (listener != null) {

                    if (questionType == QuestionType.MULTIPLE_CHOICE || questionType == QuestionType.UNCERTAIN_CHOICE) {
                        char[] answerGroup = answerBuffer.toString().toCharArray();
                        // Sorting makes the submitted string independent of click order: picking C
                        // then A gives the same string as picking A then C.
                        CharArrayUtils.sort(answerGroup);
                        listener.onSubmit(new String(answerGroup));
                    } else if (questionType == QuestionType.SUBJECT) {
                        // Looked up by id each time rather than held in a field.
                        EditText editText = findViewById(R.id.ciet_answer);
                        listener.onSubmit(editText.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the view for a new question. With isAnswering false, it fills the analysis panel
     * with the true answer, knowledge name and analysis; showAnswerDetail and hideAnswerDetail
     * control that panel's visibility separately. userAnswer is read only for subjective
     * questions, where it must be non-null.
     */
    public void setQuestion(boolean isAnswering, QuestionType questionType, QuestionsBean.QuestionListItem questionItem, QuestionsBean.QuestionAnswer userAnswer) {

        this.questionType = questionType;

        if (!isAnswering) {
            showAnalysis(context.getString(R.string.true_answer) + TextFormatter.format(questionItem.getTrueAnswer()),
                    context.getString(R.string.knowledge_name) + TextFormatter.format(questionItem.getKnowledge_name()),
                    questionItem.getAnalysis());
        }

        // Drops the previous question's options or input so that repeated calls do not stack
        // children.
        optionContainer.removeAllViews();

        if (questionType == QuestionType.SUBJECT) {//主观题

            stemText.setText(Html.fromHtml(questionItem.getStem(), new QuestionImageGetter(stemText, context), null));
            parentStemText.setText(Html.fromHtml(questionItem.getParentStem(), new QuestionImageGetter(parentStemText, context), null));
            parentStemText.setVisibility(VISIBLE);

            EditText editText = (EditText) inflater.inflate(R.layout.layout_input_view, optionContainer, false);
            editText.setEnabled(true);
            optionContainer.addView(editText);
            editText.setText("");


            // The watcher that enables the button while typing is attached only when no saved
            // answer exists.
            if (userAnswer.getUserAnswer() == null || userAnswer.getUserAnswer().length() == 0) {

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Whitespace-only text keeps the button disabled, because "  " trims to
                        // empty.
                        confirmButton.setEnabled(s != null && !TextUtils.isEmpty(s.toString().trim()));
                    }
                });
            }

        } else {//选择题

            // Uncertain-choice questions show the parent stem above the stem, like subjective
            // ones; the other choice types hide it.
            if (questionType == QuestionType.UNCERTAIN_CHOICE) {
                stemText.setText(Html.fromHtml(questionItem.getStem(), new QuestionImageGetter(stemText, context), null));
                parentStemText.setText(Html.fromHtml(questionItem.getParentStem(), new QuestionImageGetter(parentStemText, context), null));
                parentStemText.setVisibility(VISIBLE);
            } else {
                parentStemText.setVisibility(GONE);
                stemText.setText(Html.fromHtml(questionItem.getStem(), new QuestionImageGetter(stemText, context), null));
            }

            if (questionItem.getMetas() != null) {

                // Each meta becomes one ChoiceView, with its key as the option label and its text
                // as content, in the order getMetas returns them.
                for (QuestionsBean.Metas meta : questionItem.getMetas()) {

                    ChoiceView choiceView = new ChoiceView(context);
                    choiceView.setTvNum(meta.getKey());
                    choiceView.setTvContent(meta.getMeta());
                    choiceView.setStatus(ChoiceStatus.NORMAL);

                    // SUBJECT never reaches this branch, so here only UNKNOW options are left
                    // without a click listener.
                    if (this.questionType == QuestionType.SINGLE_CHOICE
                            || this.questionType == QuestionType.MULTIPLE_CHOICE
                            || this.questionType == QuestionType.BOOLEAN_CHOICE
                            || this.questionType == QuestionType.UNCERTAIN_CHOICE) {
                        choiceView.setClickListener(getChoiceClickListener());
                    } else {
                        choiceView.setClickListener(null);
                    }

                    optionContainer.addView(choiceView);
                }
            }
        }

        // Single and boolean answers submit on the first tap, so they have no confirm button.
        // Every other type starts with the button disabled and an empty answerBuffer.
        if (this.questionType == QuestionType.SINGLE_CHOICE || this.questionType == QuestionType.BOOLEAN_CHOICE) {
            confirmButton.setVisibility(GONE);//单选 无按钮
        } else {//多选八隔 按钮置灰
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(VISIBLE);
            answerBuffer = new StringBuffer();
        }


    }


    /**
     * Restyles every child of optionContainer for the given answer. With isAnswering true, it
     * shows the current selection; with false, it removes click listeners and marks the final
     * result. The casts rely on questionType matching the children that setQuestion built. answer
     * is dereferenced in most branches, so it must be non-null.
     */
    public void updateAnswerState(boolean isAnswering, boolean result, String answer, String trueAnswer) {

        for (int i = 0; i < optionContainer.getChildCount(); i++) {

            if (this.questionType == QuestionType.SINGLE_CHOICE || this.questionType == QuestionType.BOOLEAN_CHOICE) {//单选

                ChoiceView childView = (ChoiceView) optionContainer.getChildAt(i);
                if (isAnswering) {//显示普通样式及选中样式

                    // Exact string match: option key "B" is selected only when answer is "B".
                    if (childView.getTvNum().equals(answer))
                        childView.setStatus(ChoiceStatus.SELECTED_EXAM_SINGLE);
                    else
                        childView.setStatus(ChoiceStatus.NORMAL);

                } else {//显示最终答题结果

                    childView.setClickListener(null);

                    // A wrong pick gets RESULT_NO and the unpicked correct option gets
                    // SELECTED_WOEK; any option that is neither keeps its current style.
                    if (childView.getTvNum().equals(answer)) {

                        if (childView.getTvNum().equals(trueAnswer))
                            childView.setStatus(ChoiceStatus.RESULT_YES);
                        else
                            childView.setStatus(ChoiceStatus.RESULT_NO);

                    } else if (childView.getTvNum().equals(trueAnswer)) {
                        childView.setStatus(ChoiceStatus.SELECTED_WOEK);
                    }
                }

            } else if (this.questionType == QuestionType.MULTIPLE_CHOICE || this.questionType == QuestionType.UNCERTAIN_CHOICE) {//多选

                ChoiceView childView = (ChoiceView) optionContainer.getChildAt(i);
                if (isAnswering) {//显示普通样式及选中样式

                    // Rebuilt on every loop pass from the same answer, so it ends equal to answer
                    // and later taps continue from the restored selection.
                    answerBuffer = new StringBuffer(answer);

                    // Selection is tested by substring: with answer "AC", keys A and C are
                    // selected and B is not.
                    if (answer.contains(childView.getTvNum()))
                        childView.setStatus(ChoiceStatus.SELECTED_EXAM_MUL);
                    else
                        childView.setStatus(ChoiceStatus.NORMAL);

                    // Multiple choice needs at least two picks to enable confirm, and uncertain
                    // choice needs one: answer "A" enables confirm only for uncertain choice.
                    if (this.questionType == QuestionType.MULTIPLE_CHOICE)
                        confirmButton.setEnabled(answer.length() > 1);
                    else
                        confirmButton.setEnabled(answer.length() > 0);

                } else {//显示最终答题结果

                    childView.setClickListener(null);
                    confirmButton.setEnabled(false);

                    // With answer "AB" and trueAnswer "BC": A gets RESULT_NO, B gets RESULT_YES
                    // and C gets SELECTED_WOEK. An option in neither string keeps its style.
                    // trueAnswer must be non-null here.
                    if (answer.contains(childView.getTvNum()) && trueAnswer.contains(childView.getTvNum())) {
                        childView.setStatus(ChoiceStatus.RESULT_YES);
                    } else if (answer.contains(childView.getTvNum()) && !trueAnswer.contains(childView.getTvNum())) {
                        childView.setStatus(ChoiceStatus.RESULT_NO);
                    } else if (!answer.contains(childView.getTvNum()) && trueAnswer.contains(childView.getTvNum())) {
                        childView.setStatus(ChoiceStatus.SELECTED_WOEK);
                    }
                }

            } else if (this.questionType == QuestionType.SUBJECT) {//主观题

                if (isAnswering) {

                    // Restores the saved text; confirm is enabled only if that text is not blank.
                    EditText childView = (EditText) optionContainer.getChildAt(i);
                    childView.setText(answer);
                    childView.setEnabled(true);
                    confirmButton.setEnabled(!TextUtils.isEmpty(answer.trim()));

                } else {//显示最终答题结果

                    // Final state: the text is shown read-only and confirm is disabled.
                    EditText childView = (EditText) optionContainer.getChildAt(i);
                    confirmButton.setEnabled(false);
                    childView.setText(answer);
                    childView.setEnabled(false);
                }

            }

        }

        // onAnswerChecked fires only when result is true. It fires always while answering and for
        // every subjective result. For choice results it fires only if answer equals trueAnswer
        // ignoring case, so "ab" matches "AB".
        if (result && listener != null) {
            if (isAnswering) {
                listener.onAnswerChecked();
            } else {
                if (questionType == QuestionType.SUBJECT)
                    listener.onAnswerChecked();
                else if (answer.equalsIgnoreCase(trueAnswer))
                    listener.onAnswerChecked();
            }
        }
    }

    /**
     * The title is bold throughout and enlarged 1.2 times from index 3 on. The code string is bold
     * for its first three characters and normal after that. The analysis is rendered as HTML with
     * images. The fixed index 3 requires each string to have at least three characters.
     */
    private void showAnalysis(String title, String code, String analysis) {

        SpannableString rightMessage = new SpannableString(title);
        SpanUtils.setStyle(rightMessage, Typeface.BOLD, 0, rightMessage.length());
        SpanUtils.setRelativeSize(rightMessage, 1.2f, 3, rightMessage.length());
        answerTitleText.setText(rightMessage);

        SpannableString answerCode = new SpannableString(code);
        SpanUtils.setStyle(answerCode, Typeface.BOLD, 0, 3);
        SpanUtils.setStyle(answerCode, Typeface.NORMAL, 3, answerCode.length());
        answerNameText.setText(answerCode);

        answerDetailText.setText(Html.fromHtml(analysis, new QuestionImageGetter(answerDetailText, context), null));
    }

    private ChoiceView.ClickListener getChoiceClickListener() {

        if (choiceClickListener == null) {

            choiceClickListener = new ChoiceView.ClickListener() {

                @Override
                public void onChoiceClick(String answer, ChoiceView view) {

                    // Single and boolean choices submit the tapped key straight away; no style is
                    // set here.
                    if (questionType == QuestionType.SINGLE_CHOICE || questionType == QuestionType.BOOLEAN_CHOICE) {
                        if (listener != null) {
                            listener.onSubmit(answer);
                        }
                    } else if (questionType == QuestionType.MULTIPLE_CHOICE || questionType == QuestionType.UNCERTAIN_CHOICE) {
                        // Tapping a picked option removes its letter, and tapping an unpicked one
                        // appends it: with buffer "AC", tapping A gives "C", and tapping B gives
                        // "ACB".
                        if (answerBuffer.toString().contains(answer)) {
                            int index = answerBuffer.indexOf(answer);
                            answerBuffer.deleteCharAt(index);
                            view.setStatus(ChoiceStatus.NORMAL);
                        } else {
                            answerBuffer.append(answer);
                            view.setStatus(ChoiceStatus.SELECTED_EXAM_MUL);
                        }

                        // Same thresholds as in updateAnswerState, so confirm stays consistent
                        // whether the selection was restored or tapped.
                        if (questionType == QuestionType.MULTIPLE_CHOICE)
                            confirmButton.setEnabled(answerBuffer.length() > 1);
                        else
                            confirmButton.setEnabled(answerBuffer.length() > 0);
                    }
                }
            };
        }

        return choiceClickListener;
    }

    /**
     * Only changes visibility; setQuestion fills the panel's content when isAnswering is false.
     */
    public void showAnswerDetail() {
        answerDetailView.setVisibility(VISIBLE);
    }

    public void hideAnswerDetail() {
        answerDetailView.setVisibility(GONE);
    }

    public void setQuestionListener(QuestionListener listener) {
        this.listener = listener;
    }


    /**
     * onSubmit receives a choice key, the sorted multi-select letters or the typed text.
     * onCommentClick follows the comment button. onAnswerChecked comes from updateAnswerState when
     * result is true.
     */
    public interface QuestionListener {

        void onSubmit(String answer);

        void onCommentClick();

        void onAnswerChecked();
    }

}
