/*
 * Reads one page of play history by GET from profile/video/history, the same path
 * VideoHistoryReportApi posts to; the paging keys here are pageNum and pageSize.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class PlayHistoryApi extends RequestParams {

    public static ApiClient<PlayHistoryPage> getPlayHistory(int pageNum, int pageSize, ResultCallback<PlayHistoryPage> resultCallback) {
        ApiClient<PlayHistoryPage> call = new ApiClient<>("profile/video/history", buildParams("pageNum", pageNum, "pageSize", pageSize));
        call.get(PlayHistoryPage.class, resultCallback);
        return call;
    }

}
