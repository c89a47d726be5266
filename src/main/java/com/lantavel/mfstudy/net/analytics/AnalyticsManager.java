/*
 * Wraps the analytics service in a lazily created singleton whose methods forward user
 * registration and account changes to the provider's analytics object.
 */
package com.lantavel.mfstudy.net.analytics;

import com.alibaba.sdk.android.man.MANServiceProvider;

public class AnalyticsManager {
    /**
     * singleton instance
     */
    private volatile static AnalyticsManager instance;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        // The volatile field lets this unsynchronized check skip the lock once an instance has
        // been published, and the inner check stops two threads from each creating one.
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }


    /**
     * 注册用户
     */
    public void registerUser() {
        // Registers under the fixed nick string, not any value from the caller.
        MANServiceProvider.getService().getMANAnalytics().userRegister("usernick");
    }

    /**
     * 设置用户账户信息
     */
    public void updateUserAccount(String userId, String user) {
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(userId, user);
    }

    /**
     * 清除用户账户信息
     */
    public void clearUserAccount() {
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
    }
}
