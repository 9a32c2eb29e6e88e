/*
 * Holds the Gson mapping for an album summary; AlbumData itself has no fields and only scopes
 * AlbumInfo, which AlbumDetail and CategoryViewList reuse for album entries.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumData {

    /**
     * Each field takes its value from the JSON key in its annotation, not from its own name, so
     * Java names may change freely while the key strings must match the server.
     */
    public class AlbumInfo implements Serializable {

        @SerializedName("id")
        public long id;

        @SerializedName("cover")
        public String cover;

        /**
         * The JSON key duration lands in totalTime, and playNum in virtualNum; readers must use
         * the Java names.
         */
        @SerializedName("duration")
        public int totalTime;

        @SerializedName("playNum")
        public int virtualNum;

        @SerializedName("releaseType")
        public boolean release;

        /**
         * currentNum lands in updateNum, alongside totalNum under its own key.
         */
        @SerializedName("currentNum")
        public int updateNum;

        @SerializedName("totalNum")
        public int totalNum;

        @SerializedName("historyEpisode")
        public int historyEpisode;

        @SerializedName("historyDuration")
        public int historyDuration;

        @SerializedName("title")
        public String title;

        @SerializedName("actors")
        public String actors;

        @SerializedName("area")
        public String area;

        @SerializedName("category")
        public String category;

        @SerializedName("keywords")
        public String keywords;

        @SerializedName("director")
        public String director;

        @SerializedName("description")
        public String description;

        @SerializedName("author")
        public String author;

        @SerializedName("isPay")
        public boolean isPay;

        @SerializedName("price")
        public double price;

        @SerializedName("type")
        public int type;

        @SerializedName("shareNum")
        public int shareNum;

        @SerializedName("reallyPlayNum")
        public int reallyPlayNum;

        @SerializedName("likeNum")
        public int likeNum;

    }

}
