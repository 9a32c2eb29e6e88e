/*
 * Same shape as the registration code request but on the reset path: one phone parameter, a POST
 * typed Void, and the client returned.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class ResetCodeRequest extends RequestParams {

    public static ApiClient<Void> requestResetCode(String phone, ResultCallback<Void> callback) {
        ApiClient<Void> apiClient = new ApiClient<Void>("phone/verification/reset", buildParams("phone", phone));
        apiClient.post(Void.class, callback);
        return apiClient;
    }

}
