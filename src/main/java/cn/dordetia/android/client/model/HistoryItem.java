/*
 * Serializable record of one viewed work, mapped from JSON by Gson through the SerializedName
 * keys. It holds the cover image, update progress, watched time, episode number, name and id of
 * the work.
 */
package cn.dordetia.android.client.model;

import java.io.Serializable;

public class HistoryItem implements Serializable{

  /**
   * 类型
   */
  @com.google.gson.annotations.SerializedName("type")
  public String type;

  /**
   * 图片
   */
  @com.google.gson.annotations.SerializedName("imgUrl")
  public String imgUrl;

  /**
   * 更新到...
   */
  @com.google.gson.annotations.SerializedName("progress")
  public int progress;

  /**
   * 看到...
   */
  @com.google.gson.annotations.SerializedName("time")
  public int time;

  /**
   * 作品名称
   */
  @com.google.gson.annotations.SerializedName("name")
  public String name;

  /**
   * 第...话
   */
  @com.google.gson.annotations.SerializedName("number")
  public int number;

  /**
   * 作品id
   */
  @com.google.gson.annotations.SerializedName("id")
  public long id;

  public HistoryItem(){
  }

  /**
   * The type field is not set here and stays null; the arguments give number before name.
   */
  public HistoryItem(String imgUrl, int progress, int time, int number, String name, long id){
    this.imgUrl = imgUrl;
    this.progress = progress;
    this.time = time;
    this.name = name;
    this.number = number;
    this.id = id;
  }
}
