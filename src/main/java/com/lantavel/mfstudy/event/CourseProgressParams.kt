/*
 * Holds course ID, chapter ID and progress, all strings and all private.
 */
package com.lantavel.mfstudy.event

class CourseProgressParams(
        private val courseID: String,
        private val chapterID: String,
        private val progress: String
)
