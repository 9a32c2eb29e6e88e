/*
 * Holds one album id, as a string, in a public field.
 */
package cn.dordetia.android.client.event;

public class AlbumClickEvent{

  public String albumId;

  public AlbumClickEvent(String albumId){
    this.albumId = albumId;
  }
}
