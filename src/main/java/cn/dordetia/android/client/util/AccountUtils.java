package cn.dordetia.android.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dordetia.android.client.App;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.model.UserInfo;

public class AccountUtils {

    /**
     * Logged in means a saved account with a non-null id, the same test LoginActivity makes.
     */
    public static boolean isLoggedIn(Context context) {
        UserInfo account = AccountManager.getInstance().loadAccount();
        return account != null && account.getId() != null;
    }

    /**
     * Episodes start on their own only while the active network is a connected Wi-Fi.
     */
    public static boolean shouldAutoPlay() {
        ConnectivityManager connMgr = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }
}
