/*
 * Models the course-detail response: the inherited envelope carries a DataBean holding chapter
 * info, an optional chapter list and a progress string. Server flags arrive as strings and are
 * matched against literal codes such as "1", "2", "7" and "11". Each ChapterItem derives its
 * playable VideoItems from its video list, keeping only types "2" and "11" and ordering them by
 * their numeric sort value. CourseParam, CourseGoodsInfo and CourseItem are separate value
 * holders, and every class here implements Serializable.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable

class CourseDetailBean : BaseResponseBean<CourseDetailBean.DataBean>(), Serializable {
    data class CourseParam(
        val courseID: String,
        val courseName: String,
        val courseThumb: String,
        val chapterID: String,
        val chapterName: String,
        val chapterChildID: String,
        val chapterChildName: String
    ) : Serializable {
        /**
         * Declared in the body, so data-class equals, hashCode, toString and copy ignore it, and
         * copy() resets it to "".
         */
        var fileID: String = ""
    }

    data class ChapterInfo(
        val id: String,
        val class_count: String,
        val course_id: String,
        val title: String?,
        val subtitle: String?,
        val course_type: String,
        val course_thumb: String?,
        val expire_time: String,
        val exam_id: String?,
        val exam_title: String?
    ) : Serializable {
        /**
         * 是否是超级课程
         */
        fun isSuperCourse(): Boolean {
            return course_type == "2"
        }
        /**
         * 是否是mode模拟考试
         */
        fun isModeExamCourse(): Boolean {
            return course_type == "7"
        }
    }

    data class DataBean(
        val chapter_info: ChapterInfo?,
        val chapter_list: ArrayList<ChapterItem>?,
        var progress: String?
    ) : Serializable

    data class ChapterItem(
        val title: String?,
        val is_lock: String?,
        val lock_mark: String?,
        val subtitle: String?,
        val pc_description: String?,
        val m_description: String?,
        val is_open: String?,
        val video: ArrayList<VideoItem>?,
        val id: String?,
        val work_id: String?,
        val course_id: String?,
        val chapter_type: String?,
        val type: String?,
        val start_time: String?,
        val video_type: String?,
        val video_type_plan: String?,
        val type_plan: String?,
        val progress: String?
    ) : Serializable {
        /**
         * Body properties such as this and parentID are left out of data-class equality.
         */
        var isExpand: Boolean = false
        var parentID: String = "-1"
        /**
         * True when there is a video list or video_type is null or empty; with video null and
         * video_type "2" it is false.
         */
        val isParentItem: Boolean get() = video != null || TextUtils.isEmpty(video_type)
        // The title takes precedence over the stored index when present
        var index: String = "教学视频"
            get() = title ?: field
        /**
         * Only the exact string "1" counts; a null is_lock gives false.
         */
        val isEnable: Boolean get() = is_lock != null && is_lock == "1"
        private var videoList: ArrayList<VideoItem>? = null
        /**
         * The filtered list is built once, on the first call, and cached; items added to video
         * afterwards are not picked up.
         */
        fun getVideoList(): ArrayList<VideoItem> {
            if (videoList == null) {
                videoList = ArrayList()
                video?.forEach {
                    if (it.isVideo || it.isLiveVideo) {
                        videoList?.add(it)
                    }
                }
            }
            // Sorts the cached list in place on every call, using VideoItem.compareTo in reverse:
            // sorts "1", "3", "2" end up as 3, 2, 1.
            videoList!!.sortDescending()
            return videoList!!
        }

        /**
         * Wraps the chapter itself as a single VideoItem with sort "1"; a null id or progress
         * throws at the !! operator.
         */
        fun buildVideo(): VideoItem? {
            val item = VideoItem(
                id!!,
                "1",
                work_id,
                course_id,
                chapter_type,
                title,
                is_lock,
                lock_mark,
                type,
                start_time,
                video_type,
                video_type_plan,
                type_plan,
                progress!!
            )
            return if (item.isVideo || item.isLiveVideo) {
                item
            } else {
                null
            }
        }
    }

    data class VideoItem(
        val id: String,
        var sort: String?,
        val work_id: String?,
        val course_id: String?,
        val chapter_type: String?,
        val title: String?,
        val is_lock: String?,
        val lock_mark: String?,
        val type: String?,
        val start_time: String?,
        val video_type: String?,
        val video_type_plan: String?,
        val type_plan: String?,
        var progress: String
    ) : Serializable, Comparable<VideoItem> {
        var isSelected: Boolean = false
        var isDownload: Boolean = false
        /**
         * Only id is compared, so two items with the same id but different progress or title are
         * equal for contains and remove.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is VideoItem) {
                other.id == id
            } else {
                false
            }
        }

        val isLiveVideo: Boolean get() = video_type != null && video_type == "11"
        val isVideo: Boolean get() = video_type != null && video_type == "2"
        val isEnable: Boolean get() = is_lock != null && is_lock == "1"
        /**
         * Compares sort values as integers, so "10" ranks above "9"; if either sort is null or
         * empty the items are equal, and a non-numeric sort throws NumberFormatException.
         */
        override fun compareTo(other: VideoItem): Int {
            return if (!TextUtils.isEmpty(sort) && !TextUtils.isEmpty(other.sort)) {
                Integer.parseInt(sort!!).compareTo(Integer.parseInt(other.sort!!))
            } else {
                0
            }
        }
    }

    data class CourseGoodsInfo(
        val goods_id: String?,
        var is_buy: String?,
        val redirect_url: String?
    ) : Serializable {
        /**
         * Null is_buy gives false, so an unknown purchase state is not reported as unbought.
         */
        val isUnBuy: Boolean
            get() = is_buy != null && is_buy != "1"
    }

    data class CourseItem(
        val courseID: String,
        val title: String,
        val thumb: String,
        val thumbRes: Int?,
        val type: Int
    ) : Serializable
}
