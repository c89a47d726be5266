package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * Unlike the other beans, both fields are non-null.
 */
data class IDNameBean(
    val id: String, val name: String
) : Serializable {
    // Selection flag used by the menu adapters; not part of equals.
    var selected = false
}
