/*
 * Pairs two read-only strings, title and content, fixed at construction.
 */
package com.lantavel.mfstudy.message

class TitleContent(val title: String, val content: String) {
}
