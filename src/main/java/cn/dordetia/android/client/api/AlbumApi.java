/*
 * Builds a GET for one album's detail and a page of its videos; the id appears in the albums/{id}
 * path and again as a parameter beside page and size.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class AlbumApi extends RequestParams {

	public static ApiClient<AlbumDetail> getAlbumVideos(long id, int page, int size, ResultCallback<AlbumDetail> resultCallback) {
		ApiClient<AlbumDetail> call = new ApiClient<>(String.format("albums/%s", id), buildParams("id", id, "page", page, "size", size));
		call.get(AlbumDetail.class, resultCallback);
		return call;
	}
}
