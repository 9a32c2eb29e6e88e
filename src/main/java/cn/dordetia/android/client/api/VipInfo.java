/*
 * Maps the Jfvip/queryVip reply; both isVip and endTime arrive as strings, not as boolean or date.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipInfo implements Serializable {

    @SerializedName(value = "isVip")
    public String isVip;

    @SerializedName(value = "endTime")
    public String endTime;



}
