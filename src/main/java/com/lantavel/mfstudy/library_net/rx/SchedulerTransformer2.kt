package com.lantavel.mfstudy.library_net.rx

import io.a.h_2
import io.a.k
import io.a.l
import io.reactivex.Scheduler

/**
 *     Description ：RxJava切换线程的封装类
 */
abstract class SchedulerTransformer2<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : l<T, T> {

    /**
     * Applies both schedulers given at construction; SchedulerTransformer passes io and the main
     * thread.
     */
    override fun a(upstream: h_2<T>): k<T> {
        return upstream.b(subscribeOnScheduler).a(observeOnScheduler)
    }

}
