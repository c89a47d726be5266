package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.PlainView

/**
 * <功能简述>课程详情
 */
class ChapterPresenter : BasePresenter<PlainView>()
