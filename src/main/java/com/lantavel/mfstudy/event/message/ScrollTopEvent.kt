package com.lantavel.mfstudy.event.message

/**
 * Asks the learn page to scroll back to its top.
 */
class ScrollTopEvent
