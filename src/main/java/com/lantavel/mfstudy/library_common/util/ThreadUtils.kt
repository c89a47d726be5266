package com.lantavel.mfstudy.library_common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work on a shared background pool or on the main thread.
 */
object ThreadUtils {
    /**
     * A cached pool has no thread limit. New threads start as tasks arrive, and idle ones end
     * after 60 seconds.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [task] on the background pool. */
    @JvmStatic
    fun runInBackground(task: Runnable) {
        executor.execute(task)
    }

    /** Runs [task] at once when called on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        // On the main thread the task runs before this returns. From any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }
}
