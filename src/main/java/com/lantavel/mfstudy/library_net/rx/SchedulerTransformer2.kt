/*
 * Applies a fixed pair of schedulers to an Observable through compose: upstream work subscribes on
 * the first scheduler, and emissions are delivered on the second. Subclasses choose the pair.
 */
package com.lantavel.mfstudy.library_net.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

/**
 *     Description ：RxJava切换线程的封装类
 */
abstract class SchedulerTransformer2<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

}
