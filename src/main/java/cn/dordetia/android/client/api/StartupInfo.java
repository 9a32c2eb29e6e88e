/*
 * Maps the ad/startup reply, whose single startupAd object holds cover, url, redirectType and
 * title.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StartupInfo implements Serializable {

    /**
     * JSON startupAd lands in startInfo; it stays null if the reply lacks that key.
     */
    @SerializedName(value = "startupAd")
    public StartupAd startInfo;

    public class StartupAd {

        @SerializedName(value = "cover")
        public String cover;

        @SerializedName(value = "url")
        public String url;

        @SerializedName(value = "redirectType")
        public int redirectType;

        @SerializedName(value = "title")
        public String title;

    }
}
