/*
 * Asks the server to create an Alipay order for one album by POSTing its id to orders/alipay, and
 * parses the reply as AlipayInfo holding the order string.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class AlipayApi extends RequestParams {

	public static ApiClient<AlipayInfo> getAlipayOrder(long albumId, ResultCallback<AlipayInfo> resultCallback) {
		ApiClient<AlipayInfo> call = new ApiClient<>("orders/alipay", buildParams("albumId", albumId));
		call.post(AlipayInfo.class, resultCallback);
		return call;
	}
}
