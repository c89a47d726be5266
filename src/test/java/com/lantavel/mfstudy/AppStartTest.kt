package com.lantavel.mfstudy

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Hotfix at start-up: the manifest's SophixStubApplication hands the start to App. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theHotfixStubStartsTheRealApplication() {
        val running = RuntimeEnvironment.getApplication()
        assertTrue(running is SophixStubApplication)
        // The same instance, not only the same type: App.context must be the running stub object
        // itself.
        assertSame(running, App.context)
    }
}
