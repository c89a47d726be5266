/*
 * Wraps a response whose payload is one plain String, with no parsed fields.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class AliPayParamsBean : BaseResponseBean<String>(), Serializable
