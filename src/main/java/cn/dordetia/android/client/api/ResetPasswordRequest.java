/*
 * POSTs phone, verification code and new password to the reset path, with the reply typed Void.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class ResetPasswordRequest extends RequestParams {

    public static ApiClient<Void> resetPassword(String phone, String code, String password, ResultCallback<Void> callback) {
        // The password travels under the key rawPassword, not password as in the phone
        // registration request.
        ApiClient<Void> apiClient = new ApiClient<>("account/password/reset"
                , buildParams("phone", phone, "code", code, "rawPassword", password));
        apiClient.post(Void.class, callback);
        return apiClient;
    }
}
