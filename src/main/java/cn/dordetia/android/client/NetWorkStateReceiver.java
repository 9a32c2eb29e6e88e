/*
 * Turns each connectivity broadcast into one FlagPair, read from ConnectivityManager at receive
 * time: the first value says whether Wi-Fi is connected and the second whether mobile data is.
 * Below API 21 the two network types are looked up directly; from API 21 on, every known network
 * is scanned. Networks of other types set neither flag.
 */
package cn.dordetia.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import cn.dordetia.android.client.event.FlagPair;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络状态变化，并通过 EventBus 发送 FlagPair 事件。
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 处理网络变化
        System.out.println("网络状态发生变化");
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        // Both branches below post the same values: with Wi-Fi absent (null) and mobile connected,
        // the result is (false, true) either way, and with neither connected it is (false, false).
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 设备可能没有 Wi-Fi 或移动网络，此时对应的 NetworkInfo 为 null
            if (!(wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    && mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                FlagPair flagPair = new FlagPair(false, true);
                EventBus.getDefault().post(flagPair);
            } else {
                FlagPair flagPair = new FlagPair(wifiNetworkInfo != null && wifiNetworkInfo.isConnected(),
                        mobileNetworkInfo != null && mobileNetworkInfo.isConnected());
                EventBus.getDefault().post(flagPair);
            }
        } else {
            System.out.println("API level 大于23");
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetworks = connMgr.getAllNetworks();
            // Any one connected network of a type sets its flag, so both flags can be true at
            // once; with no networks the pair stays (false, false).
            for (int index = 0; index < allNetworks.length; index++) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(allNetworks[index]);
                // 网络可能已断开，此时 NetworkInfo 为 null
                if (networkInfo == null) {
                    // Skips a network whose info is unavailable without changing either flag.
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    isWifiConnected = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                    isMobileConnected = true;
                }
            }
            FlagPair flagPair = new FlagPair(isWifiConnected, isMobileConnected);
            EventBus.getDefault().post(flagPair);
        }
    }
}
