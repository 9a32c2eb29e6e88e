package cn.dordetia.android.client.model;

import java.io.Serializable;

public class HistoryItem implements Serializable{

  /**
   * 类型
   */
  @com.a.a.a.c(a = "type")
  public String type;

  /**
   * 图片
   */
  @com.a.a.a.c(a = "imgUrl")
  public String imgUrl;

  /**
   * 更新到...
   */
  @com.a.a.a.c(a = "progress")
  public int progress;

  /**
   * 看到...
   */
  @com.a.a.a.c(a = "time")
  public int time;

  /**
   * 作品名称
   */
  @com.a.a.a.c(a = "name")
  public String name;

  /**
   * 第...话
   */
  @com.a.a.a.c(a = "number")
  public int number;

  /**
   * 作品id
   */
  @com.a.a.a.c(a = "id")
  public long id;

  public HistoryItem(){
  }

  public HistoryItem(String imgUrl, int progress, int time, int number, String name, long id){
    this.imgUrl = imgUrl;
    this.progress = progress;
    this.time = time;
    this.name = name;
    this.number = number;
    this.id = id;
  }
}
