/*
 * Lists page kinds, grouped by comments into account, my page, download, document list, binding
 * and reward, and subject switching entries. Adding or reordering constants changes their ordinal
 * values.
 */
package com.lantavel.mfstudy.download

enum class PageType {
    //登录注册相关
    FORGET_PWD, REGISTER, BIND_WX, UPDATE_PWD,
    //我的页面
    MY_FAVOURITE, MY_WRONG,MY_COMMENT,HOME_WORK,EXERISE,CHECK_ANSWER_DETAIL,
    //下载相关
    DOWNLOAD_ING, DOWNLOAD_FINISH, DOWNLOAD_MORE, DOWNLOAD_LIST,
    //资料列表相关
    DOC_SUBJECT, DOC_LIST,
    //绑定手机，免费领取礼物
    BIND_MOBILE, GET_REWARD,GUIDE_INFO,
    /**
     * These four constants sit after the binding group and have no heading of their own.
     */
    MAIN_WB, MAIN_WECHAT,REGULATION_OF_USER,REGULATION_OF_SECURITY,
    //切换科目
    CHOOSE_CLASSIFY,SWITCH_SUBJECT
}
