/*
 * Models a list response of course material entries forming a tree, where type "0" marks a parent
 * and any other type a child, with getDocList supplying children. Each entry also holds UI expand
 * state, a download status code read by the status helpers, and course parameters set only through
 * setCourseParam.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * 课件
 */
class DocListBean : BaseResponseBean<ArrayList<DocListBean.DataBean>>(),Serializable{

    data class DataBean  constructor(
	    val download_url: String?,
	    val chapter_id: String,
	    val course_id: String,
	    val title: String,
	    val sub_title: String?,
	    val is_lock: String,
	    val lock_mark: String?,
	    val type: String,
	    val children: ArrayList<DataBean>?
	):Serializable{
		/**
		 * Cache filled on the first getDocList call and never cleared, so later calls return the
		 * same list.
		 */
		private var docList: ArrayList<DataBean>? = null
		var localPath: String? = null
		var isExpand: Boolean = false// 是否展开
        // 下载状态
        var status : Int? = null

	    // 接口数据没有子节点，自己添加
		fun getDocList(): ArrayList<DataBean> {
			if (docList == null) {
				docList = ArrayList()
				// With no children from the server, the list holds one copy of this entry with
				// children null, so a leaf still shows as its own single child.
				if (children != null) {
					for (child in children) {
						docList!!.add(child)
					}
				} else {
					// 自己设置子节点
					val bean = DataBean(download_url, chapter_id, course_id, title, sub_title, is_lock, lock_mark, type, null)
					docList!!.add(bean)
				}
			}
			return docList!!
		}

        /**
         * 判断是否子条目
         */
		val isChildItem: Boolean get() = type != "0"

        /**
         * 判断是否父条目
         */
		val isParentItem: Boolean get() = type == "0"

        // 课程参数
        var courseParam : CourseDetailBean.CourseParam? =null
           private set

        fun setCourseParam(courseID: String, courseName: String, courseThumb: String, chapterID: String, chapterName: String, chapterChildID: String, chapterChildName: String) {
            courseParam = CourseDetailBean.CourseParam(courseID, courseName, courseThumb, chapterID, chapterName, chapterChildID, chapterChildName)
        }

        // 是否下载完成
        fun getIsComplete(): Boolean = status!=null&&status==6
        // status==3或4时是下载中
        val downloading: Boolean get() = status!=null&&(status==3||status==4)
        // status==5时下载停止
        val downloadStop: Boolean get() = status!=null&&status==5
        // 是否可以查看ppt内容
        fun canCheckPPTContent():Boolean{
            // Only type "1" qualifies, so other child types return false.
            return type=="1"
        }
	}

}
