package com.lantavel.mfstudy.event

/**
 * Asks the home page to reload its content.
 */
class ReloadEvent
