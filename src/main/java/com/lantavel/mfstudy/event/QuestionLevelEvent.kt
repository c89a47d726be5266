package com.lantavel.mfstudy.event

/**
 * Tells the home page that the chosen question level changed.
 */
class QuestionLevelEvent
