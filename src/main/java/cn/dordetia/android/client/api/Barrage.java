/*
 * One barrage: its content and playDuration value, parsed from JSON by BarrageListApi or made in
 * code with the constructor.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

public class Barrage {

    @SerializedName("playDuration")
    public int playDuration;

    @SerializedName("content")
    public String content;

    public Barrage(String content, int playDuration) {
        this.content = content;
        this.playDuration = playDuration;
    }
}
