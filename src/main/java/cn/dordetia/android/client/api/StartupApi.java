/*
 * Fetches the startup advertisement by GET from ad/startup with an empty parameter map and parses
 * it as StartupInfo, whose startupAd holds the cover, url, title and redirect type.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.HashMap;

public class StartupApi extends RequestParams {

    public static ApiClient<StartupInfo> getStartupAd(ResultCallback<StartupInfo> resultCallback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient<StartupInfo> call = new ApiClient<StartupInfo>("ad/startup", params);
        call.get(StartupInfo.class, resultCallback);
        return call;
    }
}
