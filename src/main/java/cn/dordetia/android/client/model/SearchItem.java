package cn.dordetia.android.client.model;

import java.io.Serializable;

public class SearchItem implements Serializable{

  /**
   * 类型
   */
  @com.a.a.a.c(a = "type")
  public String type;

  /**
   * 封面
   */
  @com.a.a.a.c(a = "cover")
  public String cover;

  /**
   * 标题
   */
  @com.a.a.a.c(a = "title")
  public String title;

  /**
   * 视频id
   */
  @com.a.a.a.c(a = "videoId")
  public long videoId;

  public SearchItem(){
  }

  public SearchItem(String cover, String title, int videoId){
    this.cover = cover;
    this.title = title;
    this.videoId = videoId;
  }
}
