/*
 * Posts VIP orders to Jfvip/vipPay, read back as AlipayInfo, and reads the VipPriceList from
 * Jfvip/getVipPrice by GET.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.HashMap;

public class VipPayApi extends RequestParams {

    public static ApiClient<AlipayInfo> createVipOrder(String userId, String payFunc, String duration, String fee, ResultCallback<AlipayInfo> resultCallback) {
        // The title joins a fixed prefix, the duration string and a fixed suffix, so duration 3
        // places 3 between them; peeType is always sent as 1.
        ApiClient<AlipayInfo> call = new ApiClient<>("Jfvip/vipPay", buildParams("userId", userId,"payFunc", payFunc, "duration", duration, "fee", fee, "title", "漫放会员" +duration + "个月", "peeType", "1"));
        call.post(AlipayInfo.class, resultCallback);
        return call;
    }

    public static ApiClient<VipPriceList> getVipPrices(ResultCallback<VipPriceList> resultCallback) {
        ApiClient<VipPriceList> call = new ApiClient<>("Jfvip/getVipPrice", new HashMap());
        call.get(VipPriceList.class, resultCallback);
        return call;
    }
}
