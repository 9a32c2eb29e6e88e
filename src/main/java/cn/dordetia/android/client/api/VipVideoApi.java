/*
 * Reads VIP video listings from the JfvipVideo endpoints, each request carrying the id of the
 * account AccountManager loads at call time: the category bar list by POST, and one category's
 * albums by GET.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class VipVideoApi {

    public static ApiClient<CategoryBarList> getVipVideoList(ResultCallback<CategoryBarList> resultCallback) {
        ApiClient<CategoryBarList> apiClient = new ApiClient<>("JfvipVideo/getVipVideoList", RequestParams.buildParams("userId",AccountManager.getInstance().loadAccount().id,"id","2"));
        apiClient.post(CategoryBarList.class, resultCallback);
        return apiClient;
    }

    public static ApiClient<CategoryViewList> getCategoryVideos(long categoryId, int page, ResultCallback<CategoryViewList> resultCallback) {
        // The page size is fixed at 10 here, so the caller picks only the category and page.
        ApiClient<CategoryViewList> apiClient = new ApiClient<>("JfvipVideo/getCategoryViderList", RequestParams.buildParams("userId",AccountManager.getInstance().loadAccount().id,"id",categoryId, "page", page, "size", 10));
        apiClient.get(CategoryViewList.class, resultCallback);
        return apiClient;
    }
}
