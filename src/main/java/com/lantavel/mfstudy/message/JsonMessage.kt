/*
 * Holds a message's ID, title, content and JSON object; equality compares only the private msgID.
 */
package com.lantavel.mfstudy.message

import org.json.JSONObject

class JsonMessage(private val msgID: String,
                  val title: String,
                  val content: String,
                  val json: JSONObject) {
    // Messages are equal when their IDs match
    override fun equals(other: Any?): Boolean {
        // Null or any non-JsonMessage is never equal.
        return when (other) {
            is JsonMessage -> other.msgID == msgID
            else -> false
        }
    }

}
