package cn.dordetia.android.client.event;

public class FlagPair{

  private boolean loggedIn;
  private boolean hasMore;

  public FlagPair(boolean loggedIn, boolean hasMore){
    this.loggedIn = loggedIn;
    this.hasMore = hasMore;
  }

  public boolean getLoggedIn(){
    return loggedIn;
  }

  public boolean getHasMore(){
    return hasMore;
  }
}
