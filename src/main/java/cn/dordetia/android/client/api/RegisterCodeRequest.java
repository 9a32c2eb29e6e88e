/*
 * Requests a registration verification code for one phone number through a POST whose reply is
 * typed Void, and returns the client.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class RegisterCodeRequest extends RequestParams {

    public static ApiClient<Void> requestRegisterCode(String phone, ResultCallback<Void> callback) {
        ApiClient<Void> apiClient = new ApiClient<Void>("phone/verification/register", buildParams("phone", phone));
        apiClient.post(Void.class, callback);
        return apiClient;
    }
}
