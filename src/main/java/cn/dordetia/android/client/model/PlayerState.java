package cn.dordetia.android.client.model;

import cn.dordetia.android.client.api.AlbumData;

/**
 * 播放状态。
 */
public class PlayerState{

  /**
   * 当前正在播放的视频。
   */
  public AlbumData.AlbumInfo track;
  /**
   * 播放中/暂停
   */
  public boolean playing;
  /**
   * 当前播放进度
   */
  public int position;
  /**
   * 播放源
   */
  public String source;
}
