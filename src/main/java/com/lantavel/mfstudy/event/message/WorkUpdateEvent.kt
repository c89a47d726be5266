package com.lantavel.mfstudy.event.message

/**
 * Posted (sticky) when a push says the homework changed; it carries nothing.
 */
class WorkUpdateEvent
