/*
 * Wraps the category bar list returned by VipVideoApi.getVipVideoList, reusing
 * HomepageData.CategoryBarView for each entry.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryBarList {

    @SerializedName("categoryBarViewList")
    public ArrayList<HomepageData.CategoryBarView> categoryBarViewList;
}
