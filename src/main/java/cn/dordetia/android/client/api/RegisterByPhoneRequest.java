/*
 * POSTs the phone number, verification code, password and nickname as name/value pairs, parses the
 * reply as UserInfo and returns the client to the caller.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class RegisterByPhoneRequest extends RequestParams {

    public static ApiClient<UserInfo> registerByPhone(String phone, String code, String password, String nickName, ResultCallback<UserInfo> callback) {
        ApiClient<UserInfo> apiClient = new ApiClient<>("register/phone"
                , buildParams("phone", phone, "code", code, "password", password, "nickName", nickName));
        apiClient.post(UserInfo.class, callback);
        return apiClient;
    }

}
