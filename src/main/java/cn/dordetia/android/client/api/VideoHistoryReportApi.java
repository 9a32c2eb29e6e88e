/*
 * Posts a playback record of video id, album id and playDuration to profile/video/history, the
 * path PlayHistoryApi reads with GET; playDuration is sent unscaled, unlike BarrageSendApi, which
 * divides by 1000.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class VideoHistoryReportApi extends RequestParams {

    public static ApiClient<Void> reportVideoHistory(long videoId, long albumId, long playDuration, ResultCallback<Void> resultCallback) {
        ApiClient<Void> call = new ApiClient<>("profile/video/history", buildParams("videoId", videoId, "albumId", albumId, "playDuration", playDuration));
        call.post(Void.class, resultCallback);
        return call;
    }
}
