/*
 * Carries an episode index; CommonVideoView posts index + 1 when an episode completes.
 */
package cn.dordetia.android.client.event;

public class PlayEpisodeEvent{

  private int episode;

  public PlayEpisodeEvent(int episode){
    this.episode = episode;
  }

  public int getEpisode(){
    return episode;
  }
}
