/*
 * Pairs two read-only strings, thumbURL and webURL, fixed at construction.
 */
package com.lantavel.mfstudy.message

class UrlPair(val thumbURL: String, val webURL: String) {
}
