/*
 * Sends signed HTTP requests to the backend and delivers a typed result on the main thread. The
 * constructor signs the params, and a GET, form POST or multipart upload then builds a Request and
 * hands it to enqueue. enqueue runs OkHttp asynchronously. Its callback checks the HTTP status,
 * reads the code of the JSON envelope and parses the payload with JsonParser. The outcome ends in
 * notifySuccess or notifyError, and code -1 sends the user to login instead. One instance holds
 * one callback set and one signed parameter map.
 */
package cn.dordetia.android.client.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dordetia.android.client.App;
import cn.dordetia.android.client.LoginActivity;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.util.LogUtil;
import cn.dordetia.android.client.util.Md5Util;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient<T>{

  /**
   * Static, so every instance shares it. OkHttp calls Callback on its own worker threads, so
   * result delivery and ErrorHandler are posted through this handler onto the main looper.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  private SystemTrustManager trustManager = new SystemTrustManager();

  private Map<String, String> headers;
  private Map<String, String> params;
  /**
   * request, post and upload each replace this array, and it is read only when a result arrives. A
   * later call on the same instance therefore sends an earlier request's result to the newer
   * callbacks.
   */
  private ResultCallback<T>[] callbacks;
  private Call call;
  private String endpoint;
  private String responseBody;
  private boolean resultDelivered = false;
  private boolean fromCache;
  /**
   * getSocketFactory builds this on first use and reuses it for every later enqueue on this
   * instance.
   */
  private SSLSocketFactory socketFactory;

  /**
   * params must be non-null and mutable, because signParams adds a sign entry to the caller's own
   * map.
   */
  public ApiClient(String endpoint, Map<String, String> params){

    this.endpoint = endpoint;
    this.params = params;
    this.headers = MapFactory.newMap();
    // Signing happens only here, so the sign covers only the entries present at construction.
    signParams(this.params);
  }

  /**
   * Sends a GET with every param, sign included, in the query string. key selects the JSON path of
   * the result.
   */
  public void request(String key, final Type type, final ResultCallback<T>... callback){
    this.callbacks = callback;
    Request.Builder reqBuilder = new Request.Builder()
            .url(buildUrl(endpoint, params, true));
    addHeaders(reqBuilder);
    Request request = reqBuilder.build();
    enqueue(key, type, request);
  }

  public void get(final Type type, final ResultCallback<T>... callback){
    request(null, type, callback);
  }

  /**
   * The params travel as a url-encoded form body, so the URL is built without a query string.
   */
  public void post(String key, final Type type, final ResultCallback<T>... callback){
    this.callbacks = callback;
    FormBody.Builder reqBuilder = new FormBody.Builder();
    for(String name : params.keySet()){
      reqBuilder.add(name, params.get(name));
    }
    RequestBody b = reqBuilder.build();
    Request.Builder builder = new Request.Builder()
            .url(buildUrl(endpoint, params, false))
            .post(b);
    addHeaders(builder);
    Request request = builder.build();
    LogUtil.log("NETWORK", "post url:" + (buildUrl(endpoint, params, false)));
    enqueue(key, type, request);

  }

  public void post(final Type type, final ResultCallback<T>... callback){
    post(null, type, callback);
  }

  /**
   * Each param becomes a text part. The file, if given, is added last as a part named file, typed
   * image/png whatever its content.
   */
  public void upload(File file, String key, final Type type, final ResultCallback<T>... callback){
    this.callbacks = callback;

    MultipartBody.Builder reqBuilder = new MultipartBody.Builder();
    reqBuilder.setType(MultipartBody.FORM);

    if(params != null){
      for(String name : params.keySet()){
        reqBuilder.addFormDataPart(name, params.get(name));
      }
    }

    if(file != null){
      reqBuilder.addFormDataPart("file", file.getName(),
              RequestBody.create(MediaType.parse("image/png"), file));
    }

    Request.Builder builder = new Request.Builder()
            .url(buildUrl(endpoint, params, false))
            .post(reqBuilder.build());
    addHeaders(builder);
    Request request = builder.build();
    enqueue(key, type, request);
  }

  private void enqueue(String key, final Type type, Request request){
    // A new cookie jar and client are built for each request. Cookies still carry over between
    // requests because SharedPrefsCookiePersistor stores them in the application's
    // SharedPreferences.
    PersistentCookieJar cookieJar =  new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
    OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .sslSocketFactory(getSocketFactory(), trustManager)
            .build();

    call = client.newCall(request);
    // A null or empty key reads the top-level data field. Any other key may be a dotted path such
    // as data.[0].id, which JsonParser.parse resolves.
    final String finalKey = TextUtils.isEmpty(key) ? "data" : key;
    call.enqueue(new Callback(){
      @Override
      public void onFailure(Call call, IOException throwable){
        Log.v("devlog","fail+"+throwable.toString());
        ApiError error = new ApiError();
        error.kind = fromCache ? 4 : 0;
        notifyError(error);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException{
        Log.v("devlog",response.toString());
        System.out.println("json---:"+response.toString());
        // body().string() reads and closes the body, so it is read just once and kept in
        // responseBody.
        responseBody = response.body().string();
        System.out.println("json:"+responseBody);
        LogUtil.log(
                "NETWORK",  (("\nmethod:" + endpoint) +
                        ("\nurl:"   + (buildUrl(endpoint, params, true))) + "" +
                          response.code() +
                        ("\ndata:"  + responseBody)));

        //test cookie
        Headers headers = response.headers();
        Set<String> keys = headers.names();
        if(keys!=null&&keys.size()>0){
          StringBuffer sb=null;
          for(String key:keys){
            if(key.contains("Set-Cookie")){
                List<String> values = headers.values(key);
                for(String item:values){
                    if(sb==null){
                        sb=new StringBuffer();
                        sb.append(item);
                        sb.append("&");
                    }else{
                        sb.append(item);
                    }
                }
            }
          }
        }

        //end cookie


        if(response.code() >= 200 && response.code() < 300){
          JsonParser root;
          // A body that is not valid JSON gives a kind 2 error and ends handling.
          try{
            root = new JsonParser(responseBody);
            Log.v("devlog","finder"+root.toString());
          }catch(Exception e){
            e.printStackTrace();
            ApiError error = new ApiError();
            error.kind = 2;
            notifyError(error);
            return;
          }

          // The envelope's code picks the branch: 1 is success, -1 forces a logout, and any other
          // value is a business error that carries msg.
          int code = root.parse("code", int.class);
          String msg = root.parse("msg", String.class);

          if(code == 1){
            Log.v("ttttt",type.toString());
            // Void.class means no payload is expected, so success is delivered with null data.
            if(type != Void.class){
              Object data = null;
              // Exceptions here are swallowed, so a missing or mismatched node ends as null data
              // and becomes a kind 2 error below.
              try{
                data = root.parse(finalKey, type);
                Log.v("devlog","result"+data.toString());
              }catch(Exception e){
                e.printStackTrace();
              }
              if(data == null){
                ApiError error = new ApiError();
                error.message = "";
                error.kind = 2;
                notifyError(error);
              }else{

                notifySuccess((T)data);
                Log.v("devlog","success"+data.toString());

              }
            }else{
              notifySuccess(null);
            }
          }else if(code == -1){
            // Clears the stored account and opens LoginActivity in a fresh task. No callback is
            // notified on this path.
            AccountManager.getInstance().clear();
            Context context = App.getInstance();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
          }else{
            // Kind 5 marks a business error. Both posts go to the main looper, so the callbacks
            // see it before ErrorHandler.handleError runs.
            ApiError error = new ApiError();
            error.kind = 5;
            error.code = code;
            error.message = msg;
            notifyError(error);
            mainHandler.post(new Runnable(){
              @Override
              public void run(){
                ErrorHandler.handleError(error);
              }
            });
          }
        }else{
          ApiError error = new ApiError();
          error.kind = 1;
          error.code = response.code();
          error.message = response.message();
          notifyError(error);
        }
      }
    });
  }

  private void addHeaders(Request.Builder builder){
    for(String name : headers.keySet()){
      builder.addHeader(name, headers.get(name));
    }
  }

  /**
   * With no callbacks nothing is posted. Otherwise every non-null callback gets the same ApiError
   * on the main thread.
   */
  private void notifyError(final ApiError error){
    if(callbacks != null){
      mainHandler.post(new Runnable(){
        @Override
        public void run(){
          for(ResultCallback<T> callback : callbacks){
            if(callback != null){
              callback.onError(ApiClient.this, error);
            }
          }
        }
      });
    }
  }

  /**
   * Sets resultDelivered before posting, then hands the same data to every non-null callback on
   * the main thread.
   */
  private void notifySuccess(final T data){
    resultDelivered = true;
    if(callbacks != null){
      mainHandler.post(new Runnable(){
        @Override
        public void run(){
          for(ResultCallback<T> callback : callbacks){
            if(callback != null){
              callback.onSuccess(ApiClient.this, data);
            }
          }
        }
      });
    }
  }

  /**
   * The base comes from the system property backend.url or a built-in default, and api is appended
   * with no slash added. For example, api user/info with params {a=1} gives base + user/info?a=1
   * when withParams is true, and base + user/info otherwise.
   */
  public static String buildUrl(String api, Map<String, String> params, boolean withParams){
    if(withParams && params != null && params.size() > 0){
      return String.format("%s%s?", System.getProperty("backend.url", "https://backend.example/"), api) + buildQuery(params);
    }else{
      return String.format("%s%s", System.getProperty("backend.url", "https://backend.example/"), api);
    }
  }

  /**
   * URL-encodes each key and value as UTF-8 and joins them with & in map iteration order. For
   * example, {q=a b} gives q=a+b. The trailing & is cut off, and a null or empty map gives an
   * empty string.
   */
  private static String buildQuery(Map<String, String> params){
    StringBuilder sb = new StringBuilder();

    if(params != null && params.size() > 0){
      for(String key : params.keySet()){
        String value = params.get(key);
        try{
          key = URLEncoder.encode(key, "UTF-8");
          value = URLEncoder.encode(value, "UTF-8");
        }catch(Exception e){
          e.printStackTrace();
        }
        sb.append(String.format("%s=%s&", key, value));
      }
      sb.delete(sb.length() - 1, sb.length());
    }
    return sb.toString();
  }

  /**
   * Sorting the keys makes the signature independent of map order. For example, {b=2, a=1} becomes
   * a=1&b=2, which goes to Md5Util.md5 and is stored under sign. Values are not URL-encoded here,
   * and a null value is written as the text null.
   */
  private void signParams(Map<String, String> params){
    TreeSet<String> keys = new TreeSet<>(params.keySet());

    StringBuilder sb = new StringBuilder(1000);
    for(String key : keys){
      sb.append(String.format("%s=%s&", key, params.get(key)));
    }
    if(sb.length() > 0){
      sb.delete(sb.length() - 1, sb.length());
    }
    sb.append("");
    params.put("sign", Md5Util.md5(sb.toString()));

  }

  /**
   * 使用系统默认的证书校验。
   */
  private static class SystemTrustManager implements X509TrustManager{

    private X509TrustManager platform;

    /**
     * Takes the first X509TrustManager from the default factory, initialised with a null KeyStore
     * so it uses the platform trust store. If the lookup throws or finds none, platform stays
     * null.
     */
    SystemTrustManager(){
      try{
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore)null);
        for(TrustManager manager : factory.getTrustManagers()){
          if(manager instanceof X509TrustManager){
            platform = (X509TrustManager)manager;
            break;
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{
      // Without a platform manager every check throws, so handshakes fail rather than going
      // through with no check.
      if(platform == null){
        throw new CertificateException("no platform trust manager");
      }
      platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
      if(platform == null){
        throw new CertificateException("no platform trust manager");
      }
      platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers(){
      // Returns an empty array when no platform manager was found.
      return platform == null? new X509Certificate[0] : platform.getAcceptedIssuers();
    }
  }

  private SSLSocketFactory getSocketFactory(){
    // Built once per instance. If creation throws, the field stays null and the next call tries
    // again.
    if(socketFactory == null){
      try{
        SSLContext sc = SSLContext.getInstance("TLS");

        // Only the delegating trustManager is installed; no key managers are given, so no client
        // certificate is offered.
        sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        socketFactory = sc.getSocketFactory();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return socketFactory;
  }
}
