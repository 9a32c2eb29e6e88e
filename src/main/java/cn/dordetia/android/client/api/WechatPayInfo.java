/*
 * Maps the WeChat Pay order reply; JSON keys are lower case, such as prepayid and noncestr, while
 * fields are camel case, and package becomes packageValue because package is a Java keyword.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

public class WechatPayInfo {

	@SerializedName("prepayid")
	public String prepayId;
	@SerializedName("partnerid")
	public String partnerId;
	@SerializedName("sign")
	public String sign;
	@SerializedName("package")
	public String packageValue;
	@SerializedName("timestamp")
	public String timestamp;
	@SerializedName("appid")
	public String appId;
	@SerializedName("noncestr")
	public String nonceStr;

}
