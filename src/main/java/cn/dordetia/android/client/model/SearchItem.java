/*
 * Serializable search result mapped by Gson, holding the type, cover, title and video id of one
 * hit.
 */
package cn.dordetia.android.client.model;

import java.io.Serializable;

public class SearchItem implements Serializable{

  /**
   * 类型
   */
  @com.google.gson.annotations.SerializedName("type")
  public String type;

  /**
   * 封面
   */
  @com.google.gson.annotations.SerializedName("cover")
  public String cover;

  /**
   * 标题
   */
  @com.google.gson.annotations.SerializedName("title")
  public String title;

  /**
   * 视频id
   */
  @com.google.gson.annotations.SerializedName("videoId")
  public long videoId;

  public SearchItem(){
  }

  /**
   * The int videoId is widened to the long field; type stays null.
   */
  public SearchItem(String cover, String title, int videoId){
    this.cover = cover;
    this.title = title;
    this.videoId = videoId;
  }
}
