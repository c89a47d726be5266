package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  加锁监听器
 * </pre>
 */
public interface LockListener {
    /**
     * 上锁
     */
    void onLock();
}
