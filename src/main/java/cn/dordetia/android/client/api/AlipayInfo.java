/*
 * Holds the single order string returned by orders/alipay and by VipPayApi.createVipOrder.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlipayInfo implements Serializable {

	@SerializedName(value = "orderString")
	public String orderString;

}
