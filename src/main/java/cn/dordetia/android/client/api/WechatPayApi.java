/*
 * Asks the server for a WeChat Pay order for one album by POSTing its id to orders/wechatPay,
 * parsing the payment fields as WechatPayInfo.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class WechatPayApi extends RequestParams {

	public static ApiClient<WechatPayInfo> getWechatPayOrder(long albumId, ResultCallback<WechatPayInfo> resultCallback) {
		ApiClient<WechatPayInfo> call = new ApiClient<>("orders/wechatPay", buildParams("albumId", albumId));
		call.post(WechatPayInfo.class, resultCallback);
		return call;
	}
}
