package cn.dordetia.android.client.pay;

/**
 * Keeps the handler of the WeChat payment in progress, set by PayHelper before the request is
 * sent.
 */
public class WxPayResultHolder {

    private static WxPayResultHolder instance;

    private PayResultHandler handler;

    public static WxPayResultHolder getInstance() {
        if (instance == null)
            instance = new WxPayResultHolder();
        return instance;
    }

    public void setHandler(PayResultHandler handler) {
        this.handler = handler;
    }

    public PayResultHandler getHandler() {
        return handler;
    }
}
