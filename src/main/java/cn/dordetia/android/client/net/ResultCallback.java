/*
 * ApiClient calls this on the main thread with one request's outcome.
 */
package cn.dordetia.android.client.net;

public interface ResultCallback<T>{

  void onSuccess(ApiClient client, T data);

  void onError(ApiClient client, ApiError error);

}
