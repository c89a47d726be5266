/*
 * Supplies a tab title and selected and unselected icon ints to the flyco tab layout through its
 * CustomTabEntity interface.
 */
package com.lantavel.mfstudy.model.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * Description:自定义Tab 实体类
 */
class TabEntity : CustomTabEntity {

    /*标题*/
    var title: String
    /*选中缺省的图片*/
    private var selectedIcon: Int = 0
    /*未选中缺省的图片*/
    private var unSelectedIcon: Int = 0

    /**
     * The icon fields are private, so after construction they can be read only through the getters
     * below.
     */
    constructor(title: String, selectedIcon: Int, unSelectedIcon: Int) {
        this.title = title
        this.selectedIcon = selectedIcon
        this.unSelectedIcon = unSelectedIcon
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int = unSelectedIcon

    override fun getTabTitle(): String = title
}
