/*
 * Reports a play of one album with an empty-parameter POST whose reply is typed Void; the album id
 * goes into the path, so albumId 42 gives albums/42/play/num.
 */
package cn.dordetia.android.client.api;

import java.util.HashMap;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class PlayCountRequest extends RequestParams {

    public static ApiClient<Void> reportPlayCount(String albumId, ResultCallback<Void> callback) {
        ApiClient<Void> playCountApi = new ApiClient<>(String.format("albums/%s/play/num", albumId)
                , new HashMap<>());
        playCountApi.post(Void.class, callback);
        return playCountApi;
    }
}
