/*
 * Maps the album detail reply: the album summary, one page of its videos, actors, director and a
 * play flag, with a nested static class for each JSON object. AlbumApi.getAlbumVideos parses into
 * this type, and VideoList carries the paging flag for the video page.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumDetail implements Serializable {

	/**
	 * Reuses AlbumData.AlbumInfo, so album summary fields parse the same here as in category
	 * lists.
	 */
	@SerializedName(value = "albumInfo")
	public AlbumData.AlbumInfo albumItem;

	@SerializedName(value = "videoList")
	public VideoList content;

	@SerializedName(value = "actorInfo")
	public ArrayList<ActorInfo> actorInfoArrayList;

	@SerializedName(value = "directorInfo")
	public DirectorInfo directorInfo;

	/**
	 * isPlay is kept as the raw string from JSON, not a boolean.
	 */
	@SerializedName(value = "isPlay")
	public String isPlay;



	/**
	 * One episode; JSON videoId fills id, and episodeNum fills episodeNumber.
	 */
	public static class VideoItem implements Serializable {

		@SerializedName(value = "videoId")
		public long id;

		@SerializedName(value = "title")
		public String title;

		@SerializedName(value = "description")
		public String description;

		@SerializedName(value = "cover")
		public String cover;

		@SerializedName(value = "duration")
		public int duration;

		@SerializedName(value = "episodeNum")
		public int episodeNumber;

		@SerializedName(value = "playNum")
		public int playNum;

		@SerializedName(value = "likeNum")
		public int likeNum;

		@SerializedName(value = "reallyPlayNum")
		public int reallyPlayNum;

		@SerializedName(value = "shareNum")
		public int shareNum;

		@SerializedName(value = "commentNum")
		public int commentNum;

		@SerializedName(value = "aliVideoId")
		public String aliVideoId;

		@SerializedName(value = "ldVideoSize")
		public int ldVideoSize;

		@SerializedName(value = "sdVideoSize")
		public int sdVideoSize;

		@SerializedName(value = "price")
		public double price;
	}


	public static class ActorInfo implements Serializable {

		@SerializedName(value = "id")
		public String id;

		@SerializedName(value = "actorName")
		public String actorName;

		@SerializedName(value = "roleName")
		public String roleName;

		@SerializedName(value = "avatar")
		public String avatar;

		@SerializedName(value = "description")
		public String description;

		/**
		 * Sets four fields for entries made in code; id stays null on such objects, while parsed
		 * entries take id from JSON.
		 */
		public ActorInfo(String actorName, String roleName, String avatar, String description) {
			this.actorName = actorName;
			this.roleName = roleName;
			this.avatar = avatar;
			this.description = description;
		}
	}

	/**
	 * The director reuses the actorName and roleName keys of ActorInfo and adds birthday.
	 */
	public static class DirectorInfo implements Serializable {

		@SerializedName(value = "id")
		public String id;

		@SerializedName(value = "actorName")
		public String actorName;

		@SerializedName(value = "roleName")
		public String roleName;

		@SerializedName(value = "birthday")
		public String birthday;

		@SerializedName(value = "avatar")
		public String avatar;

		@SerializedName(value = "description")
		public String description;
	}

	public static class VideoList implements Serializable {

		/**
		 * last is true when this page of videos is the final one.
		 */
		@SerializedName(value = "last")
		public boolean isLast;

		@SerializedName(value = "content")
		public ArrayList<VideoItem> videoItemArrayList;
	}
}
