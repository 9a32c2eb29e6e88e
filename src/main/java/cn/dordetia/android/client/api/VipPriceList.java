/*
 * Maps the price list under the JSON key PriceList, capital P; each item gives month and price as
 * strings, just as createVipOrder takes duration and fee.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipPriceList {

    @SerializedName("PriceList")
    public List<VipPriceItem> priceList;

    public class VipPriceItem {

        @SerializedName("month")
        public String month;

        @SerializedName("price")
        public String price;

    }
}
