/*
 * Posts a new nickname to account/nickname under the parameter nickName, with a capital N, and
 * reads the reply as UserInfo.
 */
package cn.dordetia.android.client.api;

import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.RequestParams;
import cn.dordetia.android.client.net.ResultCallback;

public class NicknameApi extends RequestParams {

    public static ApiClient<UserInfo> updateNickname(String nickname, ResultCallback<UserInfo> resultCallback) {
        ApiClient<UserInfo> call = new ApiClient<>("account/nickname", buildParams("nickName", nickname));
        call.post(UserInfo.class, resultCallback);
        return call;
    }
}
