/*
 * Decides when to ask the server for update info and broadcasts the result as an UpgradeEvent on
 * the default EventBus. A fetch runs when forced, on the first call in the process, since checked
 * lives only in memory, or after 12 hours since the last success.
 */
package cn.dordetia.android.client.manager;

import android.text.TextUtils;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import cn.dordetia.android.client.App;
import cn.dordetia.android.client.SharedPreferenceStore;
import cn.dordetia.android.client.api.ConfigApi;
import cn.dordetia.android.client.api.UpdateInfo;
import cn.dordetia.android.client.event.UpgradeEvent;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

/**
 * 检查升级信息
 */
public class UpgradeManager {

    private static UpgradeManager instance;
    private boolean checked = false;
    private SharedPreferenceStore settings;
    private long lastRequestTime;

    public UpgradeManager() {
        settings = SharedPreferenceStore.getStore("upgrade");
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }



    public void checkUpgrade(boolean requestUpdate) {
        // A missing stored time counts as 0, so the age test passes.
        lastRequestTime = settings.get("last_request_time", Long.class) == null ? 0 : settings.get("last_request_time", Long.class);

        // 12 * 3600 * 1000 is 43,200,000 ms and fits in an int; a check 13 hours ago passes, 11
        // hours ago does not.
        if (requestUpdate || !checked || System.currentTimeMillis() - lastRequestTime > 12 * 3600 * 1000) {
            ConfigApi.getAppConfig(new ResultCallback<UpdateInfo>() {
                @Override
                public void onError(ApiClient apiClient, ApiError apiError) {
                    // Errors without a message post and show nothing; with one, a type-0 event
                    // with empty strings is posted and the message toasted.
                    if (apiError != null && !TextUtils.isEmpty(apiError.message)) {
                        EventBus.getDefault().post(new UpgradeEvent(0, "", ""));
                        Toast.makeText(App.getInstance(), apiError.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ApiClient apiClient, UpdateInfo updateInfo) {
                    // Only a success records the time, so a failed check is retried on the next
                    // call.
                    checked = true;
                    settings.put("last_request_time", System.currentTimeMillis());
                    // Types 1 and 2 are forwarded with text and URL; any other type posts no
                    // event.
                    if (updateInfo.updateType == 1) {
                        EventBus.getDefault().post(new UpgradeEvent(1, updateInfo.updateString, updateInfo.updateUrl));
                    } else if (updateInfo.updateType == 2) {
                        EventBus.getDefault().post(new UpgradeEvent(2, updateInfo.updateString, updateInfo.updateUrl));
                    }
                }
            });
        }
    }
}
