/*
 * Gson model of temporary playback credentials; CredentialManager copies the three strings into
 * its own fields when a refresh succeeds.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayAuth implements Serializable {

    @SerializedName("accessKeyId")
    public String accessKeyId;

    @SerializedName("accessKeySecret")
    public String accessKeySecret;

    @SerializedName("securityToken")
    public String securityToken;
}
