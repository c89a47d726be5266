/*
 * View contract delivering non-null child exercise items, with a separate callback for an empty
 * result.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ExerciseChildListBean

interface ExerciseChildListCallback {
    interface Callback : BaseView {
        fun onExerciseChildren(exerciseChildren: ArrayList<ExerciseChildListBean.ExerciseChildItemBean>)
        fun onExerciseEmpty()
    }
}
