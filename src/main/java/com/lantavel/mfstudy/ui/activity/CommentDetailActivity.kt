/*
 * Shows one question read-only, with its stored answer, a comment and the replies. loadData sends
 * the source_id extra to the presenter, and the result arrives in onCommentDetail as a DataBean.
 * That method maps type_id to a QuestionType and renders the stem text. It then rebuilds
 * lv_question's children, marks the answer and fills the comment and reply views. showAnswer
 * depends on the children onCommentDetail has just built: ChoiceViews for choice types and one
 * EditText for subjective ones.
 */
package com.lantavel.mfstudy.ui.activity

import android.text.Html
import android.view.View
import android.widget.EditText
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CommentDetailCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.model.bean.CommentDetailBean
import com.lantavel.mfstudy.presenter.CommentDetailPresenter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.question_widget.ChoiceStatus
import com.lantavel.mfstudy.ui.widget.question_widget.ChoiceView
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionImageGetter
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionType
import kotlinx.android.synthetic.main.activity_comment_detail.*

class CommentDetailActivity:BaseActivity(),CommentDetailCallback.Callback{

    // Lazy, so the intent is read on first use; it is null when the extra is missing, which
    // loadData checks.
    private val sourceID by lazy {
        intent.getStringExtra("source_id")
    }

    private val mPresenter by lazy {
        CommentDetailPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    override fun initViews() {
        mPresenter.setView(this)
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }
            override fun onRightClick() {
            }
        })

    }

    override fun bindViews() {
    }

    override fun loadData() {
        // Without an id, an error message is shown and no request is made.
        if (sourceID == null){
            showMessage("没有相应的题目", CommonCodes.ERROR)
            return
        }
        mPresenter.loadCommentDetail(sourceID!!)
    }

    override fun onCommentDetail(data: CommentDetailBean.DataBean) {
        // Example: type_id "6" becomes SUBJECT, while "9" stays UNKNOW. UNKNOW then takes the
        // final else branch, lists any metas, and showAnswer leaves them unmarked.
        var questionType = QuestionType.UNKNOW
        when(data.type_id){
            "1"->questionType = QuestionType.SINGLE_CHOICE
            "2"->questionType = QuestionType.MULTIPLE_CHOICE
            "3"->questionType = QuestionType.BOOLEAN_CHOICE
            "4"->questionType = QuestionType.UNCERTAIN_CHOICE
            "5"->questionType = QuestionType.SUBJECT
            "6"->questionType = QuestionType.SUBJECT
            "7"->questionType = QuestionType.SUBJECT
            "8"->questionType = QuestionType.SUBJECT
            else ->questionType = QuestionType.UNKNOW
        }
        // Cleared first, so a repeated callback does not stack old choices or inputs under the new
        // ones.
        lv_question.removeAllViews()
        if (questionType == QuestionType.SUBJECT){
            tv_question.text = Html.fromHtml(data.stem,
                    QuestionImageGetter(tv_question, this), null)
            tv_sub_question.text = Html.fromHtml(data.parentStem,
                    QuestionImageGetter(tv_sub_question, this), null)
            tv_sub_question.visibility = View.VISIBLE
            // The disabled input is the only child for subjective types, which lets showAnswer
            // cast child 0 to EditText and put the answer there read-only.
            var view = layoutInflater.inflate(R.layout.layout_input_view, lv_question, false) as EditText
            view.isEnabled = false
            lv_question.addView(view)
        }else if (questionType == QuestionType.UNCERTAIN_CHOICE){
            tv_question.text = Html.fromHtml(data.stem,
                    QuestionImageGetter(tv_question, this), null)
            // Uncertain-choice questions show the parent stem like subjective ones, but they still
            // get their choices below.
            tv_sub_question.text = Html.fromHtml(data.parentStem,
                    QuestionImageGetter(tv_sub_question, this), null)
            tv_sub_question.visibility = View.VISIBLE
        }else{
            // Any other type hides the sub-question line and shows only its own stem.
            tv_sub_question.visibility = View.GONE
            tv_question.text = Html.fromHtml(data.stem,
                    QuestionImageGetter(tv_question, this), null)
        }

        // Subjective questions only show the text input, the others list their choices
        if (questionType != QuestionType.SUBJECT && data.metas!=null){
            for (choiceItem in data.metas!!){
                val choiceView = ChoiceView(this)
                choiceView.setTvNum(choiceItem.key)
                choiceView.setTvContent(choiceItem.meta)
                choiceView.setStatus(ChoiceStatus.NORMAL)
                lv_question.addView(choiceView)
            }
        }

        if (data.answer!=null){
            // An empty answer is skipped, so no choice is marked and the input stays blank.
            if (data.answer!!.length>0){
                showAnswer(questionType,data.answer!!)
            }
        }

        if (data.comments!=null && data.comments!!.content!=null){
            showComment(data.comments!!.content!!)
        }

        if (data.respond!=null && data.respond!!.size>0){
            // Each reply is followed by a blank line; replies "a" and "b" become "a\n\nb\n\n".
            var buffer = StringBuffer()
            for (item in data.respond!!){
                buffer.append(item.content)
                buffer.append("\n\n")
            }
            showReply(buffer.toString())
        }
    }

    private fun showAnswer(questionType: QuestionType,answer:String){
        val submitCount = lv_question.childCount
        // Every child is visited, and each branch casts it to the view type that onCommentDetail
        // built for that question type.
        for(index in 0..(submitCount - 1)) {
            when(questionType){
            QuestionType.BOOLEAN_CHOICE->{
                val choiceView = lv_question.getChildAt(index) as ChoiceView
                // Single and boolean answers need an exact match: answer "B" marks only the choice
                // whose number is "B".
                if (choiceView.getTvNum() == answer){
                    choiceView.setStatus(ChoiceStatus.SELECTED_WOEK)
                }
            }
            QuestionType.SINGLE_CHOICE->{
                val choiceView = lv_question.getChildAt(index) as ChoiceView
                if (choiceView.getTvNum() == answer){
                    choiceView.setStatus(ChoiceStatus.SELECTED_WOEK)
                }
            }
            QuestionType.MULTIPLE_CHOICE->{
                val choiceView = lv_question.getChildAt(index) as ChoiceView
                val tvNum = choiceView.getTvNum()
                // Multiple and uncertain answers use substring containment: answer "AC" marks
                // choices "A" and "C", and a number is matched anywhere in the answer string.
                if (answer.contains(tvNum)){
                    choiceView.setStatus(ChoiceStatus.SELECTED_WOEK)
                }
            }
            QuestionType.UNCERTAIN_CHOICE->{
                val choiceView = lv_question.getChildAt(index) as ChoiceView
                val tvNum = choiceView.getTvNum()
                if (answer.contains(tvNum)){
                    choiceView.setStatus(ChoiceStatus.SELECTED_WOEK)
                }
            }
            QuestionType.SUBJECT->{
                val editText = lv_question.getChildAt(index) as EditText
                editText.setText(answer)
            }
            else -> {}
        }

        }
    }

    private fun showComment(comment:String){
        // The comment is set as plain text, unlike the stems, which are parsed as HTML with an
        // image getter.
        tv_comment.text = comment
    }

    private fun showReply(reply:String){
        tv_reply.text = reply
    }
}
