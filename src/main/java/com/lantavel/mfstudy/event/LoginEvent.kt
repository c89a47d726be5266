package com.lantavel.mfstudy.event

/**
 * Posted after a user has logged in.
 */
class LoginEvent
