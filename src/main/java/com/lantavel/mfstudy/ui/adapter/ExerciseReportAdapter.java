/*
 * Lays out an exercise report in a RecyclerView. Row 0 shows the score, row 1 shows the knowledge
 * rate, ranking, correct rate and wrong count, row 2 is a tag row with nothing to bind, and every
 * later row shows an AnswerCardView for one question type. A card row's position minus three gives
 * its question type index, and getQuestionCountBefore supplies how many questions belong to the
 * earlier types. The card click listener is handed to each card when its holder is created, so
 * setCardClickListener must be called before rows are built.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.SpanUtils;
import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean;
import com.lantavel.mfstudy.model.bean.QuestionsBean;
import com.lantavel.mfstudy.ui.widget.question_widget.AnswerCardView;

public class ExerciseReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes: positions 0, 1 and 2 map to the first three, and any later position maps to
     * TYPE_QUESTION_TYPE.
     */
    private final int TYPE_TOP = 1;
    private final int TYPE_INFO = 2;
    private final int TYPE_TAG = 3;
    private final int TYPE_QUESTION_TYPE = 4;

    private Context context;
    private LayoutInflater inflater;
    private ExerciseReportDetailBean.DataBean report;

    public ExerciseReportAdapter(Context context, ExerciseReportDetailBean.DataBean report) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.report = report;
    }

    /**
     * 获得question的绝对下标
     *
     * @return -1表示失败，大于等于0表示成功
     */
    public int getAbsoluteQuestionIndex(int indexRemain, int index) {
        // Returns -1 when there is no report or no question types; the report's type list itself
        // must not be null.
        if (report == null || report.getQuestionTypes().size() <= 0) {
            return -1;
        }
        // Sums the question counts of the types before indexRemain and adds index. For example,
        // with types holding 5, 3 and 4 questions, indexRemain 2 and index 1 give 5 + 3 + 1 = 9. A
        // null type or null question list counts as zero.
        int count = 0;
        for (int i = 0; i < indexRemain; i++) {
            QuestionsBean.QuestionType type = report.getQuestionTypes().get(i);
            if (type != null && type.getQuestions() != null) {
                count += type.getQuestions().size();
            }
        }
        return count + index;
    }

    /**
     * 获得指定题型下标之前的question总数
     */
    public int getQuestionCountBefore(int indexRemain) {
        // Returns 0 in the cases where getAbsoluteQuestionIndex returns -1; otherwise it gives
        // that method's result for index 0, for example 8 for indexRemain 2 with types of 5, 3 and
        // 4 questions.
        if (report == null || report.getQuestionTypes().size() <= 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < indexRemain; i++) {
            QuestionsBean.QuestionType type = report.getQuestionTypes().get(i);
            if (type != null && type.getQuestions() != null) {
                count += type.getQuestions().size();
            }
        }
        return count;
    }

    public void setCardClickListener(AnswerCardView.OnItemClickListener listener) {
        this.cardClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_TOP:
                view = inflater.inflate(R.layout.item_exercise_result_top, parent, false);
                return new TopHolder(view);
            case TYPE_INFO:
                view = inflater.inflate(R.layout.item_exercise_result_info, parent, false);
                return new InfoHolder(view);
            case TYPE_TAG:
                view = inflater.inflate(R.layout.item_exercise_result_tag, parent, false);
                return new TagHolder(view);
            default:
                // Question type rows get a card built in code rather than inflated from a layout.
                AnswerCardView cardView = new AnswerCardView(context, false);
                // The listener is captured here, so it must be set before the card rows are
                // created.
                return new AnswerCardHolder(cardView, this.cardClickListener, context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TOP:
                TopHolder topHolder = (TopHolder) holder;
                if (report != null) {
                    // The header rows are left unbound when there is no report.
                    topHolder.bindScore(report.getScore());
                }
                break;
            case TYPE_INFO:
                InfoHolder infoHolder = (InfoHolder) holder;
                if (report != null) {
                    infoHolder.bindInfo(report.getKnowledgeRate(), report.getTotal_rank(),
                            report.getSelf_rank(), report.getTotal_item_count(), report.getRight_item_count(),
                            report.getWrong_count());
                }
                break;
            case TYPE_TAG:
                TagHolder tagHolder = (TagHolder) holder;
                break;
            default:
                if (report != null) {
                    ExerciseReportDetailBean.QuestionTypes types = report.getQuestionTypes();
                    // Card rows start at position 3, so position 3 binds type 0, position 4 binds
                    // type 1, and so on.
                    int typeIndex = position - 3;
                    QuestionsBean.QuestionType questions = types.get(typeIndex);
                    if (questions != null) {
                        AnswerCardView cardView = ((AnswerCardHolder) holder).cardView;
                        // Passes the type's questions and name, its index, -1, and the number of
                        // questions in all earlier types.
                        cardView.setData(questions.getQuestions(), questions.getType_name(), typeIndex,
                                -1, getQuestionCountBefore(typeIndex));
                        cardView.invalidate();
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are always shown; with a report, one card row for each question
        // type follows them.
        return report != null ? 3 + report.getQuestionTypes().size() : 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        }
        if (position == 1) {
            return TYPE_INFO;
        }
        if (position == 2) {
            return TYPE_TAG;
        }
        return TYPE_QUESTION_TYPE;
    }

    /**
     * Set through setCardClickListener and read only in onCreateViewHolder.
     */
    private AnswerCardView.OnItemClickListener cardClickListener;

    static class TopHolder extends RecyclerView.ViewHolder {
        final View rootView;

        TopHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bindScore(String score) {
            ((TextView) rootView.findViewById(R.id.tv_sorce)).setText("" + score);
        }
    }

    static class InfoHolder extends RecyclerView.ViewHolder {
        final View rootView;

        InfoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bindInfo(String rate, String totalRank, String selfRank,
                             String totalCount, String rightCount, String wrongCount) {
            ((TextView) rootView.findViewById(R.id.tv_rate_knowledge)).setText(rate + "%");
            TextView ranking = (TextView) rootView.findViewById(R.id.tv_ranking);
            // Shown as the own rank over the total rank, for example "12/300", with the part
            // before the slash coloured.
            String text = selfRank + "/" + totalRank;
            SpannableString spannableString = new SpannableString(text);
            SpanUtils.setForegroundColor(spannableString,
                    Color.parseColor("#FB5070"), 0, text.indexOf("/"));
            ranking.setText(spannableString);

            TextView rightRate = (TextView) rootView.findViewById(R.id.tv_rate_right);
            // Correct rate as a percentage with two decimals, for example 87.50% for 7 right out
            // of 8. Both counts must be integer strings or parseInt throws NumberFormatException,
            // and a total of zero gives a non-finite double instead of an exception. String.format
            // uses the default locale, so the decimal separator can vary.
            double rightRateInt = ((double) Integer.parseInt(rightCount) * 100) /
                    Integer.parseInt(totalCount);
            rightRate.setText(String.format("%.2f", rightRateInt) + "%");

            TextView wrongNum = (TextView) rootView.findViewById(R.id.tv_wrong_num);
            // Wrong count over total, for example "1/8", with the wrong count coloured.
            String textWrong = wrongCount + "/" + totalCount;
            SpannableString stringWrong = new SpannableString(textWrong);
            SpanUtils.setForegroundColor(stringWrong,
                    Color.parseColor("#FB5070"), 0, textWrong.indexOf("/"));
            wrongNum.setText(stringWrong);
        }
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final View rootView;

        TagHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    static class AnswerCardHolder extends RecyclerView.ViewHolder {
        final AnswerCardView cardView;

        AnswerCardHolder(View itemView, AnswerCardView.OnItemClickListener listener, Context context) {
            super(itemView);
            this.cardView = (AnswerCardView) itemView;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Horizontal margins come from the margin_horizontal dimension; getDimension returns a
            // float, which is cut to whole pixels.
            params.setMargins((int) context.getResources().getDimension(R.dimen.margin_horizontal), 0,
                    (int) context.getResources().getDimension(R.dimen.margin_horizontal), 0);
            this.cardView.setLayoutParams(params);
            this.cardView.setClickable(true);
            this.cardView.setOnItemClickListener(listener);
        }
    }
}
