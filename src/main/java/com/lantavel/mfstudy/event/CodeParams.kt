/*
 * Carries a code with an optional request code; both fields are public.
 */
package com.lantavel.mfstudy.event

class CodeParams(val code: String, val requestCode: String?)
