package com.lantavel.mfstudy.event

/**
 * Asks the exercise list to reload when it next starts.
 */
class RefreshExerciseEvent
