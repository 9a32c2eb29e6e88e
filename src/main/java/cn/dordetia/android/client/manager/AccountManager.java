/*
 * Persists the signed-in user as one UserInfo object under the key account in the account
 * preference store, reached through a lazily created instance; saving, loading and clearing all go
 * through that store.
 */
package cn.dordetia.android.client.manager;

import android.content.Context;
import android.widget.Toast;

import cn.dordetia.android.client.SharedPreferenceStore;
import cn.dordetia.android.client.model.UserInfo;

public class AccountManager {
    private SharedPreferenceStore store;

    public AccountManager() {
        store = SharedPreferenceStore.getStore("account");
    }

    private static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    public void saveAccount(UserInfo userInfo) {

        store.put("account", userInfo);
    }

    public UserInfo loadAccount() {
        return store.get("account", UserInfo.class);
    }

    public void setBirthday(String birthday) {
        loadAccount().birthday = birthday;
        saveAccount(loadAccount());
    }

    /**
     * store.clear() already wipes the whole account store; the remove then targets the same key
     * again.
     */
    public void clear() {
        store.clear();
        store.remove("account");
    }

    /**
     * Only the message appears, as a short toast; code has no effect on what is shown.
     */
    public static void notifyUser(Context context, int code, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
