package cn.dordetia.android.client.model;

import java.io.Serializable;

public class TitleInfo implements Serializable{

  /**
   * 标题
   */
  @com.a.a.a.c(a = "title")
  public String title;

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return this.title;
  }
}
