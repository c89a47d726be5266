/*
 * Wraps a response whose payload is a plain list of strings.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class SimpleBean : BaseResponseBean<ArrayList<String>>(), Serializable
