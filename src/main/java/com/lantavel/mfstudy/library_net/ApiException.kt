/*
 * Marker exception that NetErrors.handleException maps to REQUEST_ERROR.
 */
package com.lantavel.mfstudy.library_net

class ApiException : RuntimeException()
