/*
 * Kinds of question that QuestionView lays out and grades differently.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

public enum QuestionType {

    SINGLE_CHOICE,
    MULTIPLE_CHOICE,
    BOOLEAN_CHOICE,
    UNCERTAIN_CHOICE,
    SUBJECT,
    UNKNOW,

}
