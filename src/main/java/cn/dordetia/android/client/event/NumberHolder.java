package cn.dordetia.android.client.event;

public class NumberHolder{

  public int value;

  public NumberHolder(int value){
    this.value = value;
  }
}
