/*
 * An activity through which the WeChat SDK delivers responses. Each intent goes to
 * IWXAPI.handleIntent, which calls back onResp. A pay response is passed to the handler held in
 * WxPayResultHolder, and the activity finishes after any response.
 */
package cn.dordetia.android.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dordetia.android.client.pay.PayHelper;
import cn.dordetia.android.client.pay.PayResultHandler;
import cn.dordetia.android.client.pay.WxPayResultHolder;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens in this app to hand back a payment's answer; the answer goes to the
 * handler that PayHelper stored for the payment in progress.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is built with PayHelper's app id and is reused by onNewIntent, so
        // onCreate must have run first.
        wxApi = WXAPIFactory.createWXAPI(this, PayHelper.WECHAT_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest delivery rather than the one that started
        // the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored. Only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayResultHandler handler = WxPayResultHolder.getInstance().getHandler();
        // 类型 2：微信支付结果，errCode 为结果码
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && handler != null) {
            // The error code goes as a string with type 2 and errStr as the message. With no
            // handler stored, nothing is reported.
            handler.onPayResult(String.valueOf(resp.errCode), 2, resp.errStr);
        }
        // finish runs for every response, whatever its type or whether a handler was found.
        finish();
    }
}
