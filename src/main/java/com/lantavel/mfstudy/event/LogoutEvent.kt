package com.lantavel.mfstudy.event

/**
 * Posted after the user has logged out.
 */
class LogoutEvent
