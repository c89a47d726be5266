/*
 * No-argument callback whose one method, onReady, carries no data.
 */
package com.lantavel.mfstudy.net.download.callback;

public interface ReadyListener {
    void onReady();
}
