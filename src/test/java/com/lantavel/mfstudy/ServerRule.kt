package com.lantavel.mfstudy

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import stubserver.StubServer

/**
 * Starts the server stand-in on the address the app's setting names, and makes RxJava's io
 * scheduler synchronous: a request runs when it is made, and its result reaches the screen on the
 * next run of the main looper (Screens.idle).
 */
class ServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        server = StubServer.start(8765)
    }

    override fun after() {
        server.stop()
        RxJavaPlugins.reset()
    }
}
