/*
 * Turns alternating key/value arguments into a string map and adds common timestamp, device, OS
 * and app-version fields, producing the params that ApiClient takes.
 */
package cn.dordetia.android.client.net;

import android.os.Build;

import java.util.HashMap;

/**
 * 网络请求参数
 *
 */
public abstract class RequestParams{

  /**
   * 生成请求参数，包含通用参数、自定义参数。
   */
  public static HashMap<String, String> buildParams(Object... params){
    // An odd argument count throws. For example, ("page", 1, "tag", null) gives page=1 and tag="",
    // and the common fields are added afterwards, overwriting any caller key of the same name.
    if(params != null && params.length % 2 != 0){
      throw new IllegalArgumentException("param error");
    }
    HashMap<String, String> map = new HashMap<>();
    if(params != null){
      for(int i = 0; i < params.length; i+=2){
        Object value = params[i + 1];
        map.put(params[i].toString(), value == null? "" : value.toString());
      }
    }
    addCommonParams(map);
    return map;
  }

  /**
   * 添加常规参数
   */
  private static void addCommonParams(HashMap<String, String> params){
    params.put("timestamp", String.valueOf(System.currentTimeMillis()));//时间戳
    params.put("model",     Build.MODEL); //手机型号
    params.put("os", "android " + Build.VERSION.RELEASE);
    params.put("versionCode", String.valueOf(127));
    params.put("versionName", "1.2.7");
  }

}
