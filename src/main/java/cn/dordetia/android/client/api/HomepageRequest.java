/*
 * Issues a GET for the homepage with an empty parameter map, parses the reply as HomepageData and
 * returns the client so the caller can keep a reference to the request.
 */
package cn.dordetia.android.client.api;

import java.util.HashMap;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class HomepageRequest extends RequestParams {

    public static ApiClient<HomepageData> fetchHomepage(ResultCallback<HomepageData> callback) {
        ApiClient<HomepageData> homepageApi = new ApiClient<>("homepage", new HashMap<>());
        homepageApi.get(HomepageData.class, callback);

        return homepageApi;
    }
}
