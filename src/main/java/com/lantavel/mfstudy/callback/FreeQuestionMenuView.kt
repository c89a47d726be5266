/*
 * Screen contract that receives a list of level items for the free question menu, which may be
 * null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean

interface FreeQuestionMenuView {

    interface View2 : BaseView {
        fun showLevelMenu(levels: ArrayList<FreeQuestionMenuBean.LevelItem>?)
    }
}
