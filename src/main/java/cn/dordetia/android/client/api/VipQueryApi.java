/*
 * Posts the id of the account AccountManager loads at call time to Jfvip/queryVip and reads the
 * VIP status as VipInfo; since it does not extend RequestParams, it calls buildParams by class
 * name.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class VipQueryApi {

    public static ApiClient<VipInfo> queryVip(ResultCallback<VipInfo> resultCallback) {
        ApiClient<VipInfo> call = new ApiClient<>("Jfvip/queryVip", RequestParams.buildParams("userId", AccountManager.getInstance().loadAccount().id));
        call.post(VipInfo.class, resultCallback);
        return call;
    }
}
