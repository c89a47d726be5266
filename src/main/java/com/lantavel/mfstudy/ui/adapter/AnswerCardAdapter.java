/*
 * Feeds a RecyclerView with one AnswerCardView per question type, so each row shows a titled group
 * of questions. Questions are also numbered by a single flat position that runs across all types.
 * getStartPosition gives each row its first flat number, and getSelectedQuestionIndex turns the
 * stored flat selectedPosition into an index inside one row; both do this by summing the question
 * counts of earlier types. updateData replaces the list contents and the selection together and
 * redraws every row.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.model.bean.QuestionsBean;
import com.lantavel.mfstudy.ui.widget.question_widget.AnswerCardView;

import java.util.ArrayList;

public class AnswerCardAdapter extends RecyclerView.Adapter<AnswerCardAdapter.AnswerCardHolder> {

    private Context context;
    private ArrayList<QuestionsBean.QuestionType> questionTypes;
    /**
     * Fixed at construction and passed to each AnswerCardView as it is created.
     */
    private boolean showAnswer;

    /**
     * Flat position of the selected question across all types. The value -1 means none;
     * getSelectedQuestionIndex then gives -1 for every row, because no count is at most -1.
     */
    private int selectedPosition = -1;
    private AnswerCardView.OnItemClickListener itemClickListener;

    public AnswerCardAdapter(Context context, ArrayList<QuestionsBean.QuestionType> questionTypes, boolean showAnswer) {
        this.context = context;
        this.questionTypes = questionTypes;
        this.showAnswer = showAnswer;
    }

    // Position across all types of the question at inTypePos within type typePos
    public int getFlatPosition(int typePos, int inTypePos) {
        if (questionTypes == null || questionTypes.size() <= 0) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < typePos; ++i) {
            count += questionTypes.get(i).getQuestions().size();
        }
        // With types holding 3 and 5 questions, typePos 1 and inTypePos 2 give 3 + 2 = 5.
        return count + inTypePos;
    }

    // Index of the selected question within the given type, or -1 if it lies elsewhere
    public int getSelectedQuestionIndex(int typePos) {
        if (questionTypes == null || questionTypes.size() <= 0) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < typePos; ++i) {
            count += questionTypes.get(i).getQuestions().size();
        }
        // With types of 3 and 5 questions and selectedPosition 5, row 1 has count 3, and 3 <= 5
        // and 3 >= 5 - 5 hold, so it returns 2. Row 0 has count 0, and 0 >= 5 - 3 fails, so it
        // returns -1.
        if (count <= selectedPosition && count >= selectedPosition - questionTypes.get(typePos).getQuestions().size()) {
            return selectedPosition - count;
        } else {
            return -1;
        }
    }

    // Number of questions in all types before the given one
    public int getStartPosition(int pos) {
        if (questionTypes == null || questionTypes.size() <= 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < pos; ++i) {
            count += questionTypes.get(i).getQuestions().size();
        }
        return count;
    }

    public void updateData(ArrayList<QuestionsBean.QuestionType> data, int position) {
        selectedPosition = position;
        // The adapter's own list is cleared and refilled in place rather than replaced, so the
        // list object passed to the constructor changes too.
        questionTypes.clear();
        questionTypes.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AnswerCardView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public AnswerCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AnswerCardView answerCardView = new AnswerCardView(context, showAnswer);
        // The listener is captured here, so a listener set after rows exist reaches only rows
        // created later.
        AnswerCardHolder holder = new AnswerCardHolder(answerCardView, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerCardHolder holder, int position) {
        AnswerCardView view = holder.cardView;
        QuestionsBean.QuestionType questionType = questionTypes.get(position);
        // The row position doubles as the type index, so each row gets its own type's questions,
        // selection and starting number.
        int selectedQuestionIndex = getSelectedQuestionIndex(position);
        view.setData(questionType.getQuestions(),
                questionType.getType_name(),
                position,
                selectedQuestionIndex,
                getStartPosition(position));
        view.invalidate();
    }

    @Override
    public int getItemCount() {
        return questionTypes == null ? 0 : questionTypes.size();
    }

    static class AnswerCardHolder extends RecyclerView.ViewHolder {
        final AnswerCardView cardView;

        AnswerCardHolder(View itemView, AnswerCardView.OnItemClickListener listener) {
            super(itemView);
            cardView = (AnswerCardView) itemView;
            // The card is built in code rather than inflated, so its size is set here: full parent
            // width, and height from its content.
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView.setLayoutParams(params);
            cardView.setClickable(true);
            cardView.setOnItemClickListener(listener);
        }
    }
}
