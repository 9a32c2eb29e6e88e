package cn.dordetia.android.client.pay;

/**
 * Receives payment results. PayHelper sends Alipay results with type 1 and a null tag.
 */
public interface PayCallback {
    /**
     * 处理返回type类型的支付结果
     * paramStr 包含支付相关信息
     * type 支付类型
     * tag 附加信息，可为 null
     */
    void onPayResult(String paramStr, int type, String tag);
}
