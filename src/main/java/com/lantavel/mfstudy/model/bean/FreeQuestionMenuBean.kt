/*
 * Models the server response for a free-question menu, a list of levels that each hold subjects,
 * and stores the level and sub-level the user picked. LevelItem and Subject carry a mutable
 * selected flag, while LocalLevelItem's companion reads and writes the saved choice through
 * PreferenceDelegate under a key built from App.userInfoPref on every access.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.media.PreferenceDelegate
import java.io.Serializable

class FreeQuestionMenuBean : BaseResponseBean<FreeQuestionMenuBean.DataBean>(), Serializable {

    data class DataBean(val level_data: ArrayList<LevelItem>?) : Serializable

    data class LevelItem(val id: String?,
                         val course_id: String?,
                         val updated_at: String?,
                         val title: String?,
                         val subtitle: String?,
                         val type: String?,
                         val is_learn: String?,
                         val subject: ArrayList<Subject>?) : Serializable {
        /**
         * Declared in the body, so it is left out of the data class's equals, hashCode, copy and
         * toString.
         */
        var selected: Boolean = false
    }

    class Subject(val title: String?,
                  val id: String?,
                  val knowledge_id: String?,
                  val chapter_id: String?,
                  val subtitle: String?,
                  val lock_mark: String?,
                  val is_lock: String?,
                  var is_learn: String?) : Serializable {

        var selected: Boolean = false
        fun isLock(): Boolean {
            // True only when is_lock is exactly the string "0"; a null is_lock gives false.
            return is_lock.equals("0")
        }
    }

    /**
     * 已选择的levelID & subLevelID
     * */
    data class LocalLevelItem(var levelID: String? = null,
                              var subLevelID: String? = null,
                              var subLevelTitle: String? = null) : Serializable {

        companion object {
            // A fresh delegate on every access, so the key follows the current user
            var questionLevel: LocalLevelItem
                get() {
                    val level: LocalLevelItem by PreferenceDelegate(questionLevelKey, LocalLevelItem())
                    return level
                }
                set(data) {
                    var level: LocalLevelItem by PreferenceDelegate(questionLevelKey, LocalLevelItem())
                    // Assigning to the delegated local passes data to the delegate's setter, which
                    // is what stores it.
                    level = data
                }

            // Preference key, prefixed with the user id when one is known
            private val questionLevelKey: String
                get() {
                    val info = App.userInfoPref
                    // For userid "42" the key is "42question_level"; a null info or an empty
                    // userid gives "question_level".
                    return if (!TextUtils.isEmpty(info?.userid)) {
                        "${App.userInfoPref?.userid}question_level"
                    } else {
                        "question_level"
                    }
                }
        }
    }
}
