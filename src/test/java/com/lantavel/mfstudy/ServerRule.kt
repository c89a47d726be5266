package com.lantavel.mfstudy

import com.bumptech.glide.Glide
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
        // Restarts the schedulers that the previous test's after() shut down.
        Schedulers.start()
        // a new default event bus: screens earlier tests left open no longer get this test's events
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Set before the server and any screen start, so every request in this test runs inline.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        server = start()
    }

    /** Waits while another test run on this machine holds the port. */
    private fun start(): StubServer {
        // Gives up after 5 minutes, retrying every 200 ms; a busy port is reported as
        // IllegalStateException.
        val end = System.currentTimeMillis() + 300_000
        while (true) {
            try {
                return StubServer.start(8765)
            } catch (e: IllegalStateException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(200)
            }
        }
    }

    /**
     * Lets image loads still running end on this test's looper, and stops the timers screens left
     * running (countdowns on RxJava's threads), so that none posts to the next test's start.
     */
    override fun after() {
        Glide.tearDown()
        Schedulers.shutdown()
        // Runs what the stopped work already posted, while this test still owns the looper.
        Screens.idle()
        server.stop()
        // Drops the inline schedulers; the next before() installs them again.
        RxJavaPlugins.reset()
    }
}
