/*
 * Maps the app/config reply: an integer updateType, the updateUrl and the updateString text.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {

    @SerializedName("updateType")
    public int updateType;
    @SerializedName("updateUrl")
    public String updateUrl;
    @SerializedName("updateString")
    public String updateString;
}
