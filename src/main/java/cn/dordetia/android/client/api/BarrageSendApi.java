/*
 * Posts one barrage for a video to barrages/{videoId}, with Void given as the reply type.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class BarrageSendApi extends RequestParams {

    public static ApiClient<Void> sendBarrage(long videoId, long playDuration, String content, ResultCallback<Void> resultCallback) {
        // Integer division by 1000 drops the remainder before sending: playDuration 65432 is sent
        // as 65.
        ApiClient<Void> call = new ApiClient<>(String.format("barrages/%s", videoId), buildParams("playDuration", playDuration / 1000, "content", content));
        call.post(Void.class, resultCallback);
        return call;
    }

}
