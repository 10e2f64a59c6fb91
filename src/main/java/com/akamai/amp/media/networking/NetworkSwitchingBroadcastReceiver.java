/*
 * Listens for broadcasts and, on each one, works out whether any network is connected or
 * connecting. It calls the callback only when that answer differs from the last one seen. On API
 * 21 and above it scans every network before falling back to the active network; on older versions
 * it checks only the active network. The last answer is static, so it is shared by all receiver
 * instances.
 */
package com.akamai.amp.media.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.akamai.amp.utils.LogManager;

public class NetworkSwitchingBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkSwitchingBroadcastReceiver.class.getSimpleName();
    /**
     * Starts true, so a first broadcast that finds a connection triggers nothing, while one that
     * finds none calls onDisconnect.
     */
    private static boolean latestIsConnected = true;

    private IConnectionSwitchCallback callback;

    public NetworkSwitchingBroadcastReceiver(IConnectionSwitchCallback callback) {
        this.setCallback(callback);
    }

    public void setCallback(IConnectionSwitchCallback callback) {
        this.callback = callback;
        LogManager.log(TAG, this + " setCallback: " + callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        boolean isConnected = getIsConnected(manager);
        // Broadcasts that repeat the same state do nothing, so the callback fires once per
        // transition.
        if (isConnected != latestIsConnected) {
            latestIsConnected = isConnected;
            onNetworkChange();
        }
    }

    private boolean getIsConnected(ConnectivityManager manager) {
        if (manager == null) {
            return false;
        }

        // Any network that is connected or connecting returns true at once; if none qualifies,
        // control falls through to the active-network check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = manager.getAllNetworks();
            LogManager.log(TAG, networks.length + " network(s) found");

            for (Network network : networks) {
                if (network == null) {
                    LogManager.log(TAG, "A NULL Network was found");
                    continue;
                }

                NetworkInfo info = manager.getNetworkInfo(network);
                boolean isConnectedOrConnecting = getIsConnected(info);

                LogManager.log(TAG, (isConnectedOrConnecting ? "Connected" : "Disconnected") + " -> " + info);
                if (isConnectedOrConnecting) {
                    return true;
                }
            }
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        return getIsConnected(info);
    }

    /**
     * A null NetworkInfo counts as disconnected, and a network that is still connecting counts as
     * connected.
     */
    private boolean getIsConnected(NetworkInfo info) {
        if (info == null) {
            return false;
        }

        return info.isConnectedOrConnecting();
    }

    private void onNetworkChange() {
        if (latestIsConnected) {
            onConnect();
        }
        else {
            onDisconnect();
        }
    }

    private void onDisconnect() {
        LogManager.error(TAG, "Internet disconnected, callback " + callback);
        // The static state has already been updated here, so with no callback set this transition
        // is not replayed when a callback is set later.
        if (callback == null) {
            return;
        }
        callback.onDisconnect();
    }

    private void onConnect() {
        LogManager.error(TAG, "Internet connected, callback " + callback);
        if (callback == null) {
            return;
        }
        callback.onConnect();
    }
}
