/*
 * Sends a phone number by GET inside the phone/{number} path, with no parameters and a Void reply
 * type; String.format inserts it without any escaping.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.HashMap;

public class PhoneBindApi extends RequestParams {

    public static ApiClient<Void> bindPhone(String phoneNumber, ResultCallback<Void> resultCallback) {
        ApiClient<Void> call = new ApiClient<>(String.format("phone/%s", phoneNumber), new HashMap());
        call.get(Void.class, resultCallback);
        return call;
    }
}
