/*
 * Shows the terms-of-service page by loading a bundled HTML asset into a WebView inside the
 * title-bar layout that BaseActivity provides.
 */
package cn.dordetia.android.client;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class ServiceDescActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitleEnabled(true);
        View contentView = getLayoutInflater().inflate(R.layout.layout_service_desc,null,false);
        super.setContentView(contentView,null);
        setTitle2("服务条款");
        setRightText("");
        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus();
        webView.loadUrl("file:///android_asset/service.html");
    }
}
