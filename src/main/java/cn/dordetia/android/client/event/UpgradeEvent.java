/*
 * An event value holding a type code, a message and a URL, all set at construction.
 */
package cn.dordetia.android.client.event;

public class UpgradeEvent{

  public int type;
  public String message;
  public String url;

  public UpgradeEvent(int type, String message, String url){
    this.type = type;
    this.message = message;
    this.url = url;
  }
}
