package com.lantavel.mfstudy.event.message

/**
 * Asks the learn page to show its status view.
 */
class StatusViewEvent
