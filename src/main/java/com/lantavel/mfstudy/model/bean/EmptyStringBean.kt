/*
 * Response wrapper whose data payload is a single plain string.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class EmptyStringBean : BaseResponseBean<String>(), Serializable
