/*
 * Starts a GET for one page of a category, parsed as CategoryData, and returns the client; the id
 * is sent in the path and again as a parameter.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class CategoryRequest extends RequestParams {

    public static ApiClient<CategoryData> fetchCategory(int categoryId, int page, int size, ResultCallback<CategoryData> callback) {
        // With categoryId 7 the path becomes category/7.
        ApiClient<CategoryData> categoryApi = new ApiClient<>(String.format("category/%d", categoryId)
                , buildParams("categoryId", categoryId, "page", page, "size", size));
        categoryApi.get(CategoryData.class, callback);

        return categoryApi;
    }
}
