/*
 * Serializable holder for a single Gson-mapped title string, with a getter and a setter.
 */
package cn.dordetia.android.client.model;

import java.io.Serializable;

public class TitleInfo implements Serializable{

  /**
   * 标题
   */
  @com.google.gson.annotations.SerializedName("title")
  public String title;

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return this.title;
  }
}
