/*
 * Turns a payment callback into one of three outcomes that subclasses implement, chosen by the
 * payment type. Types other than 1 and 2 are dropped without any call.
 */
package cn.dordetia.android.client.pay;

import android.text.TextUtils;

public abstract class PayResultHandler implements PayCallback {
    public PayResultHandler() {}

    @Override
    public void onPayResult(String paramStr, int type, String tag) {
        switch (type) {
            case 1:
                // 支付宝结果字符串
                dispatchResult(paramStr, type);
                break;
            case 2:
                // paramStr 为结果码
                dispatchResultWithFallback(paramStr, type, tag);
                break;
        }
    }

    /**
     * A null input gives a PayResult with null fields, and TextUtils.equals handles null, so that
     * case ends in onFailure with a null memo. Status 9000 means success, 6001 means cancel, and
     * every other status is a failure.
     */
    private void dispatchResult(String paramStr, int type) {
        PayResult result = new PayResult(paramStr);
        String memo = result.getMemo();
        String resultStatus = result.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            onSuccess(memo, type);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            onCancel(memo, type);
        } else {
            onFailure(memo, type, null);
        }
    }


    /**
     * @param tag tag 可以为失败时提供错误信息
     */
    private void dispatchResultWithFallback(String paramStr, int type, String tag) {
        // Here the code itself is passed on as the message, and only the failure branch forwards
        // tag.
        switch (paramStr) {
            case "0":
                onSuccess(paramStr, type);
                break;
            case "-2":
                onCancel(paramStr, type);
                break;
            default:
                onFailure(paramStr, type, tag);
        }
    }

    public abstract void onSuccess(String memo, int type);
    public abstract void onFailure(String errMsg, int type, String tag);
    public abstract void onCancel(String errMsg, int type);

}
