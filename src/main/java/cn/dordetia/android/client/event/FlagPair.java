/*
 * Immutable pair of flags recording whether Wi‑Fi and mobile data are connected.
 */
package cn.dordetia.android.client.event;

public class FlagPair{

  private boolean wifiConnected;
  private boolean mobileConnected;

  public FlagPair(boolean wifiConnected, boolean mobileConnected){
    this.wifiConnected = wifiConnected;
    this.mobileConnected = mobileConnected;
  }

  public boolean isWifiConnected(){
    return wifiConnected;
  }

  public boolean isMobileConnected(){
    return mobileConnected;
  }
}
