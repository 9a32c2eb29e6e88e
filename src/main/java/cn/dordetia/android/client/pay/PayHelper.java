/*
 * Starts Alipay or WeChat payments on AsyncTasks. The Alipay path runs the SDK's blocking pay call
 * in the background and hands the raw result string to the callback on the main thread as type 1.
 * The WeChat path registers the app id and the caller's handler when the task is built, checks on
 * the main thread that WeChat is installed and supports payment, then sends a pay request built
 * from the order in the background.
 */
package cn.dordetia.android.client.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.dordetia.android.client.api.WechatPayInfo;

import com.alipay.sdk.app.PayTask;

public class PayHelper {
    /**
     * Registered with each WXAPI instance that WxPayTask creates.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public void payAlipay(Activity activity, String payInfo, PayCallback callback) {
        Log.v("PayHelper", "payInfo is " + payInfo);
        AlipayTask alipayTask = new AlipayTask(activity, payInfo, callback);
        // Started with no arguments; the order string is taken from the task's field, not from
        // params.
        alipayTask.execute();
    }

    private class AlipayTask extends AsyncTask<String,Void,String> {

        private Activity activity;
        private PayCallback callback;
        private String payInfo;

        public AlipayTask(Activity activity, String payInfo, PayCallback callback) {
            this.activity = activity;
            this.payInfo = payInfo;
            this.callback = callback;
        }



        @Override
        protected String doInBackground(String... params) {
            return payOrder(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        protected String payOrder(String... params) {
            PayTask payTask = new PayTask(activity);
            // This call blocks until the payment flow returns, which is why it runs in
            // doInBackground.
            String result = payTask.pay(payInfo, true);
            return result;
        }


        /**
         * Reached through onPostExecute, so the callback runs on the main thread.
         */
        protected void deliverResult(String result) {
            // 类型 1：支付宝支付结果
            callback.onPayResult(result, 1, null);
        }
    }

    private class WxPayTask extends AsyncTask<String, Void, Boolean> {

        private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
        private boolean ready;
        private Context context;
        private WechatPayInfo order;

        public WxPayTask(Activity activity, WechatPayInfo order, PayResultHandler handler) {
            this.context = activity;
            this.order = order;
            // Created without an app id, which is then registered explicitly on the next line.
            this.wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this.context, null);
            this.wxApi.registerApp(WECHAT_APP_ID);
            // The handler is stored before the task starts, so it is in place before the request
            // is sent.
            WxPayResultHolder.getInstance().setHandler(handler);
        }

        @Override
        protected void onPreExecute() {
            // 任一检查不通过则不发起支付请求
            ready = true;
            // onPreExecute runs on the main thread before doInBackground, so ready is settled
            // before sendRequest reads it.
            if(!this.wxApi.isWXAppInstalled()) {
                ready = false;
            } else if (!(this.wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)){
                ready = false;
            }
        }

        protected Boolean doInBackground(String... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        protected Boolean sendRequest(String... params) {
            boolean requestStatus = false;
            // When either check failed, no request is sent and false is returned.
            if (ready) {
                com.tencent.mm.opensdk.modelpay.PayReq request  = new com.tencent.mm.opensdk.modelpay.PayReq();
                request.appId = order.appId;
                request.partnerId = order.partnerId;
                request.prepayId = order.prepayId;
                request.nonceStr = order.nonceStr;
                request.timeStamp = order.timestamp;
                request.packageValue = order.packageValue;
                request.sign = order.sign;

                // sendReq reports whether the request was handed to WeChat, not whether the
                // payment succeeded.
                requestStatus = wxApi.sendReq(request);
            }

            return requestStatus;
        }

        protected void handleResult(Boolean requestStatus) {

        }
    }

    public void payWeChat(Activity activity, WechatPayInfo info, PayResultHandler handler) {
        // Each call builds a new task because an AsyncTask can be executed only once.
        new WxPayTask(activity, info, handler).execute();
    }


}
