/*
 * Searches videos by sending the query text as the single condition parameter in a POST, parses
 * the reply as SearchResult and returns the client.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class SearchVideoRequest extends RequestParams {

    public static ApiClient<SearchResult> searchVideos(String condition, ResultCallback<SearchResult> callback) {
        ApiClient<SearchResult> apiClient = new ApiClient<>("JfvipVideo/searchVideo"
                , buildParams("condition", condition));
        apiClient.post(SearchResult.class, callback);

        return apiClient;
    }
}
