package cn.dordetia.android.client.event;

public class NameHolder{

  public String text;

  public NameHolder(String text){
    this.text = text;
  }
}
