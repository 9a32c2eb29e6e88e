/*
 * Shows a web page whose url and heading come from the intent extras url and title, with a
 * progress bar while it loads. The on-screen back arrow and the back key both step back through
 * page history before closing the screen. onDestroy blanks and detaches the WebView before
 * destroying it.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity{
	WebView webView;
	WebSettings webSettings;
	TextView titleText;
	private ProgressBar progressBar;
	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_webview);
		webView=(WebView) findViewById(R.id.webView1);
		progressBar=(ProgressBar) findViewById(R.id.web_loadingProgress);
		backButton=(ImageView) findViewById(R.id.back);
		titleText=(TextView) findViewById(R.id.title_text);
		webSettings = webView.getSettings();
		Intent intent=getIntent();
		webView.loadUrl(intent.getStringExtra("url"));
		titleText.setText(intent.getStringExtra("title"));

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back in page history while there is any; on the first page the screen
				// closes.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
				
			}
		});
		
		
		//加载
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				System.out.println("标题在这里");
			}


			@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress below 100 updates and shows the bar; exactly 100 hides it.
					if(newProgress < 100){
						progressBar.setProgress(newProgress);
						progressBar.setVisibility(View.VISIBLE);
					}
					else if(newProgress == 100){
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		// 此处设置的WebViewClient会替换上面设置的
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("开始加载了");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
		});
		
		
		
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same rule as the back arrow; other keys, or an empty history, fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The page is blanked and history cleared, then the view is taken off its parent
			// before destroy; nulling the field makes the check above skip this teardown if it
			// runs again.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	

	
	
}
