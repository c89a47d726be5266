/*
 * States an option row takes while answering or after grading.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

public enum ChoiceStatus {

    NORMAL,
    SELECTED_WOEK,
    SELECTED_EXAM_SINGLE,
    SELECTED_EXAM_MUL,
    RESULT_YES,
    RESULT_NO,

}
