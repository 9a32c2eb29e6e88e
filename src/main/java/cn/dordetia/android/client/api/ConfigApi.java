/*
 * Fetches app configuration by GET from app/config with no parameters and parses it as UpdateInfo:
 * the update type, link and message.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class ConfigApi extends RequestParams {

    public static ApiClient<UpdateInfo> getAppConfig(ResultCallback<UpdateInfo> callback) {
        ApiClient<UpdateInfo> call = new ApiClient<>("app/config", buildParams());
        call.get(UpdateInfo.class, callback);
        return call;
    }
}
