/*
 * An event value holding one public category id, set at construction.
 */
package cn.dordetia.android.client.event;

public class TitleClickEvent{

  public int categoryId;

  public TitleClickEvent(int categoryId){
    this.categoryId = categoryId;
  }
}
