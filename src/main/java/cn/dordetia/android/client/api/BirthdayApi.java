/*
 * Posts the birthday string to account/birthday exactly as passed; no formatting or check happens
 * here, and Void is given as the reply type.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class BirthdayApi extends RequestParams {

    public static ApiClient<Void> updateBirthday(String birthday, ResultCallback<Void> resultCallback) {
        ApiClient<Void> call = new ApiClient<>("account/birthday", buildParams("birthday", birthday));
        call.post(Void.class, resultCallback);
        return call;
    }
}
