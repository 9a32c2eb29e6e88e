/*
 * Maps the profile returned by the login, nickname and avatar calls; JSON id becomes userId, and
 * isVip arrives as an int in vipFlag.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("id")
    public String userId;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("avatar")
    public String avatarUrl;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("isVip")
    public int vipFlag;
}
