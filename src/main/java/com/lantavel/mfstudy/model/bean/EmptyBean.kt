package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * Response whose data carries nothing the app reads; only code and msg matter.
 */
class EmptyBean : BaseResponseBean<Any>(), Serializable
