/*
 * Fetches by GET the barrages of one video between two playDuration bounds, parsing the reply as a
 * list of Barrage.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;

import java.util.ArrayList;

public class BarrageListApi extends RequestParams {

    public static ApiClient<ArrayList<Barrage>> getBarrages(long videoId, long startPlayDuration, long endPlayDuration, ResultCallback<ArrayList<Barrage>> resultCallback) {
        ApiClient<ArrayList<Barrage>> call = new ApiClient<>(String.format("barrages/%s", videoId), buildParams("startPlayDuration", startPlayDuration, "endPlayDuration", endPlayDuration));
        // A bare ArrayList.class carries no element type, so a ParameterizedType for
        // ArrayList<Barrage> is passed to let each element parse as Barrage.
        call.get(ViewUtils.parameterizedType(ArrayList.class, Barrage.class), resultCallback);
        return call;
    }

}
