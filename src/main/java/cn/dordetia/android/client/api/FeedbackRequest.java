/*
 * POSTs the user id, email and feedback text; the reply is typed Void, so success carries no body
 * for the caller, and the client is returned.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class FeedbackRequest extends RequestParams {

    public static ApiClient<Void> submitFeedback(String userId, String email, String detail, ResultCallback<Void> callback) {
        ApiClient<Void> apiClient = new ApiClient<>("Jfvip/Feedback"
                , buildParams("userId", userId, "email", email, "detail", detail));
        apiClient.post(Void.class, callback);

        return apiClient;
    }
}
