/*
 * Posts username and password to authentication and parses the reply as UserInfo; the parameter
 * key is username even though the argument is named user.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class LoginApi extends RequestParams {

    public static ApiClient<UserInfo> login(String user, String password, ResultCallback<UserInfo> resultCallback) {
        ApiClient<UserInfo> call = new ApiClient<>("authentication", buildParams("username", user, "password", password));
        call.post(UserInfo.class, resultCallback);
        return call;
    }
}
