package com.lantavel.mfstudy.home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.VideoActivity
import org.robolectric.Robolectric
import java.net.URLDecoder

/** Test steps shared by the Home tab tests. */
object Home {
    /** The decoded query of the last request to [path] (images load alongside, so the very last request may be another). */
    fun lastQuery(rule: ServerRule, path: String): String =
        URLDecoder.decode(rule.server.requests().last { it.path == path }.query, "UTF-8")

    /** Opens the video screen [started] asks for; returns the texts of its video list. */
    fun videosOf(started: Intent): List<String> {
        // Built directly from the intent, because a started intent is only recorded by
        // Robolectric, not launched.
        val video = Robolectric.buildActivity(VideoActivity::class.java, started).setup().get()
        // The video list loads asynchronously; one second lets its rows bind.
        Screens.waitFor(1000)
        return Screens.texts(video.findViewById<RecyclerView>(R.id.mRecyclerView))
    }
}
