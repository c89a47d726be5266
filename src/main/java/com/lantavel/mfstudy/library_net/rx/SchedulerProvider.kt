/*
 * Hands out a new transformer that subscribes on io and observes on main.
 */
package com.lantavel.mfstudy.library_net.rx

object SchedulerProvider {
    fun <T> ioToMain(): SchedulerTransformer<T> {
        return SchedulerTransformer()
    }
}
