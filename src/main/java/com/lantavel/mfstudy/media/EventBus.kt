package com.lantavel.mfstudy.media

/**
 * The app's event bus: a thin wrapper over the default greenrobot EventBus.
 */
object EventBus {
    /**
     * A getter, not a stored field, so every call goes to getDefault() and all callers share
     * greenrobot's default bus.
     */
    private val bus: org.greenrobot.eventbus.EventBus
        get() = org.greenrobot.eventbus.EventBus.getDefault()

    @JvmStatic
    fun post(event: Any) = bus.post(event)

    @JvmStatic
    fun postSticky(event: Any) = bus.postSticky(event)

    @JvmStatic
    fun register(subscriber: Any) = bus.register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = bus.unregister(subscriber)

    @JvmStatic
    fun isRegistered(subscriber: Any): Boolean = bus.isRegistered(subscriber)
}
