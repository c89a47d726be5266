/*
 * Turns connectivity broadcasts into calls on two optional listeners once register() has been
 * called. NetworkCallback hears when the active network is lost or restored, along with a flag
 * that tells whether a loss happened since the last restore. NetworkListener hears changes between
 * Wi-Fi and mobile data; the receiver remembers whether it already reported a pause, so
 * onPausedByNetwork and onReconnected come once per change. The receiver is registered on the
 * application context, so register and unregister belong on the same instance.
 */
package com.lantavel.mfstudy.ui.widget.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class PlayerNetworkUtils {

    private static final String TAG = "c";

    /**
     * Set only when a broadcast finds no active network while a callback is set; handed to
     * onNetworkRestored, then cleared.
     */
    private boolean networkLost;
    private Context appContext;
    private NetworkListener videoPlayer;
    private NetworkCallback callback;
    private IntentFilter intentFilter = new IntentFilter();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Starts false, so the first mobile-only broadcast sends no onReconnected.
        private boolean pausedByNetwork;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo active = conn.getActiveNetworkInfo();

            State wifiState = State.UNKNOWN;
            State mobileState = State.UNKNOWN;
            if (wifi != null) {
                wifiState = wifi.getState();
            }

            if (mobile != null) {
                mobileState = mobile.getState();
            }

            // A connecting network counts as restored, and onNetworkRestored fires on every such
            // broadcast. Example: a drop then a reconnect gives onNetworkLost, then
            // onNetworkRestored(true); a later connected broadcast gives onNetworkRestored(false).
            if (active != null && active.isConnectedOrConnecting()) {
                if (callback != null) {
                    callback.onNetworkRestored(networkLost);
                    // 清空网络异常状态
                    networkLost = false;
                }
            } else if (active == null) {
                // An active network that is neither connected nor connecting falls through both
                // branches and changes nothing.
                if (callback != null) {
                    // 网络异常
                    networkLost = true;
                    callback.onNetworkLost();
                }
            }

            // Only CONNECTED counts here, so a network that is still connecting is treated as
            // down; with both connected, none of the three branches runs.
            if (State.CONNECTED != wifiState && State.CONNECTED == mobileState) { //使用流量播放
                if (videoPlayer != null && pausedByNetwork) {
                    videoPlayer.onReconnected();
                }
                pausedByNetwork = false;
            } else if (State.CONNECTED == wifiState && State.CONNECTED != mobileState) {
                // Wi-Fi without mobile reports onPausedByNetwork only on the first such broadcast
                // in a row.
                if (videoPlayer != null && !pausedByNetwork) {
                    videoPlayer.onPausedByNetwork();
                }
                pausedByNetwork = true;
            } else if (State.CONNECTED != wifiState && State.CONNECTED != mobileState) {
                // Fires on every broadcast with neither network connected, and leaves
                // pausedByNetwork unchanged.
                if (videoPlayer != null) {
                    videoPlayer.onNetworkUnavailable();
                }
            }
        }
    };

    /** Network Listener: View Callback */
    public interface NetworkListener {
        void onPausedByNetwork();
        void onReconnected();
        void onNetworkUnavailable();
    }

    /** Network Callback: View Callback */
    public interface NetworkCallback {
        void onNetworkLost();
        void onNetworkRestored(boolean lost);
    }

    public PlayerNetworkUtils(Context context) {
        appContext = context.getApplicationContext();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void setVideoPlayer(NetworkListener videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    /**
     * Any exception is swallowed, so a failed registration is silent.
     */
    public void register() {
        try {
            appContext.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here, so extra calls do nothing.
     */
    public void unregister() {
        try {
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * True only when the mobile network reports CONNECTED; Wi-Fi is not checked, so this can be
     * true while Wi-Fi is also up, and a device with no mobile network info gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager conn =  (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        State mobileState = State.UNKNOWN;
        if (mobile != null) {
            mobileState = mobile.getState();
        }

        if (State.CONNECTED == mobileState) {
            return true;
        }

        return false;
    }
}
