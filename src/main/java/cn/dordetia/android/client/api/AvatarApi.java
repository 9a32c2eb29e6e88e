/*
 * Sends a file to account/avatar through the client's upload, with an empty parameter map and null
 * as upload's second argument, and reads the reply as UserInfo.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

import java.io.File;
import java.util.HashMap;

public class AvatarApi extends RequestParams {

    public static ApiClient<UserInfo> uploadAvatar(File file, ResultCallback<UserInfo> resultCallback) {
        ApiClient<UserInfo> call = new ApiClient<>("account/avatar", new HashMap<>());
        call.upload(file, null, UserInfo.class, resultCallback);
        return call;
    }
}
