/*
 * Requests playback credentials with a parameterless GET, parses them as PlayAuth and returns the
 * client; CredentialManager.refresh calls it.
 */
package cn.dordetia.android.client.api;

import java.util.HashMap;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class PlayAuthRequest extends RequestParams {

    public static ApiClient<PlayAuth> fetchPlayAuth(ResultCallback<PlayAuth> callback) {
        ApiClient<PlayAuth> playAuthApi = new ApiClient<>("videos/playauth", new HashMap<>());
        playAuthApi.get(PlayAuth.class, callback);
        return playAuthApi;
    }
}
