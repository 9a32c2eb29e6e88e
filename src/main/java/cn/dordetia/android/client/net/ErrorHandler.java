/*
 * Runs on the main thread after callbacks have seen a business error. For codes 1004, 1005 and
 * 1008 it calls AccountManager.notifyUser with a message chosen per code. Every other error, and
 * any non-business error, is ignored.
 */
package cn.dordetia.android.client.net;

import cn.dordetia.android.client.App;
import cn.dordetia.android.client.manager.AccountManager;

/**
 * 处理通用错误码
 *
 */
class ErrorHandler{

  private static long lastToastTime;

  /**
   * 处理通用业务错误
   */
  static void handleError(ApiError error){
    if(error == null || !error.isBusinessError()){
      return;
    }
    if(error.code == 1008 || error.code == 1004 || error.code == 1005){
      String msg = "";
      if(error.code == 1005){
        msg = "";
      }else if(error.code == 1008){
        msg = "";
      }else if(error.code == 1004){
        msg = "";
      }
      AccountManager.notifyUser(App.getInstance(), 1, msg);
    }

  }
}
