/*
 * Error passed to ResultCallback.onError. Kind 5 marks a business error, whose toString returns
 * the server message.
 */
package cn.dordetia.android.client.net;

public class ApiError{

  public int kind;
  public int code;
  public String message;

  public boolean isBusinessError(){
    return kind == 5;
  }

  public String toString(){
    if(isBusinessError()){
      return message;
    }else if(kind == 4){
      return "";
    }else{
      return "";
    }
  }
}
