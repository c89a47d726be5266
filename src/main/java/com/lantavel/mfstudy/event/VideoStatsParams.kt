package com.lantavel.mfstudy.event

/**
 * 视频统计信息
 */
class VideoStatsParams(
        val videoId: String,
        val replies: String,
        val likes: String,
        val isLike: String
)
