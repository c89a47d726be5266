package com.lantavel.mfstudy.event

/**
 * 文件参数信息
 */
class FileParams(private val fileID: String, private val path: String)
