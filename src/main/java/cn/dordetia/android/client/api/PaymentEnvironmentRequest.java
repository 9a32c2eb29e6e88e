/*
 * Fetches the payment environment as a list of integers with a parameterless GET and returns the
 * client.
 */
package cn.dordetia.android.client.api;

import java.util.ArrayList;
import java.util.HashMap;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;

public class PaymentEnvironmentRequest extends RequestParams {

    public static ApiClient<ArrayList<Integer>> fetchPaymentEnvironment(ResultCallback<ArrayList<Integer>> callback) {
        ApiClient<ArrayList<Integer>> apiClient = new ApiClient<>("payment/environment", new HashMap<>());
        // A parameterized Type is passed rather than ArrayList.class, which would lose the Integer
        // element type to erasure.
        apiClient.get(ViewUtils.parameterizedType(ArrayList.class, Integer.class), callback);
        return apiClient;
    }
}
