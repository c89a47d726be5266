package com.lantavel.mfstudy.library_net.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：在io线程订阅、在主线程观察的线程切换封装类
 */

class SchedulerTransformer<T> : SchedulerTransformer2<T>(Schedulers.io(), AndroidSchedulers.mainThread())
