package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * Unlike the other beans, both fields are non-null.
 */
data class IDNameBean(
    val id: String, val name: String
) : Serializable
