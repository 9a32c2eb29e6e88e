/*
 * Lets the user buy an album with WeChat Pay or Alipay. onCreate fills in the price, title,
 * episode count and cover from the AlbumDetail extra, then asks the server which payment methods
 * are available. The shared payType field records the chosen method (0 for WeChat, 1 for Alipay).
 * The server's answer, taps on the two method rows and the buy button all read or write it. Buying
 * first fetches an order for the album from the server and hands it to PayHelper. On success it
 * opens VideoWatchActivity for the album and closes this screen.
 */
package cn.dordetia.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.api.AlipayApi;
import cn.dordetia.android.client.api.AlipayInfo;
import cn.dordetia.android.client.api.PaymentEnvironmentRequest;
import cn.dordetia.android.client.api.WechatPayApi;
import cn.dordetia.android.client.api.WechatPayInfo;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.pay.PayHelper;
import cn.dordetia.android.client.pay.PayResultHandler;
import cn.dordetia.android.client.view.transform.RoundedCornersTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoPurchaseActivity extends BaseActivity implements View.OnClickListener {
	private TextView serviceDetailView;
	private TextView bigPriceText;
    private TextView priceText;
    private Button buyButton;
    private LinearLayout weixinPayLayout;
    private LinearLayout zhifubaoPayLayout;
    private ImageView weixinSelect;
    private ImageView zhifubaoSelect;
    private ImageView albumCover;
    private TextView videoCountText;
    private TextView buyVideoTitle;
    /**
     * The album being bought, read from the album extra. onCreate and both payment flows use its
     * albumItem fields.
     */
    private AlbumDetail album;
    /**
     * 0 selects WeChat Pay and 1 selects Alipay. The buy button treats any value other than 1 as
     * WeChat.
     */
    private int payType = 0;
    /**
     * One PayHelper serves both payment flows for the life of this screen.
     */
    private PayHelper paymentManager = new PayHelper();
    /**
     * Divider that is shown and hidden together with the WeChat row.
     */
    private View weixinPayLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitleEnabled(true);
        View contentView = getLayoutInflater().inflate(R.layout.layout_video_purchase,null,false);
        super.setContentView(contentView,null);
        setTitle2("视频购买");
        setRightText("");
        setRightImage(R.drawable.customer_service);

        serviceDetailView = (TextView) findViewById(R.id.service_detail);
        bigPriceText = (TextView) findViewById(R.id.price_show_big);
        priceText = (TextView) findViewById(R.id.money_to_buy);
        buyButton = (Button) findViewById(R.id.to_buy);
        weixinPayLayout = (LinearLayout) findViewById(R.id.weixin_pay_ly);
        zhifubaoPayLayout = (LinearLayout) findViewById(R.id.zhifubao_pay_ly);
        weixinSelect = (ImageView) findViewById(R.id.weixin_select);
        zhifubaoSelect = (ImageView) findViewById(R.id.zhifubao_select);
        albumCover = (ImageView) findViewById(R.id.album_cover);
        videoCountText = (TextView) findViewById(R.id.video_numbers);
        buyVideoTitle = (TextView) findViewById(R.id.buy_video_title);
        weixinPayLine = findViewById(R.id.weixin_pay_line);

        serviceDetailView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        weixinPayLayout.setOnClickListener(this);
        zhifubaoPayLayout.setOnClickListener(this);
        // The caller must supply the album extra, because every line below dereferences it.
        album = (AlbumDetail) getIntent().getSerializableExtra("album");
        // The large label always shows two decimals, so a price of 12.5 becomes "12.50". The small
        // label below shows the value as it is.
        bigPriceText.setText(String.format("%.2f", Double.valueOf(album.albumItem.price)));
        priceText.setText(String.valueOf(album.albumItem.price));
        videoCountText.setText(String.format("共%s集", album.albumItem.totalNum));
        buyVideoTitle.setText(album.albumItem.title);
        // Posting defers the load until after layout, so getWidth and getHeight return the
        // measured size that resize needs.
        albumCover.post(new Runnable() {
            @Override
            public void run() {
                // Center-crops the cover to the view's size and rounds its corners by 6 dp.
                Picasso.with(VideoPurchaseActivity.this)
                        .load(album.albumItem.cover)
                        .centerCrop()
                        .resize(albumCover.getWidth(), albumCover.getHeight())
                        .transform(new RoundedCornersTransform(ViewUtils.dpToPx(6.0F), 0))
                        .into(albumCover);
            }
        });
        // The success callback of this request sets the visibility of the method rows and the
        // default selection.
        loadPaymentMethods();
    }

    private void loadPaymentMethods() {
        PaymentEnvironmentRequest.fetchPaymentEnvironment(new ResultCallback<ArrayList<Integer>>() {
            @Override
            public void onSuccess(ApiClient client, ArrayList<Integer> data) {
                // 1002 enables the Alipay option, 1003 the WeChat Pay option
                if (data.contains(1002)) {
                    zhifubaoPayLayout.setVisibility(View.VISIBLE);
                    payType = 1;
                    weixinSelect.setImageResource(R.drawable.no_select);
                    zhifubaoSelect.setImageResource(R.drawable.selected);

                } else {
                    zhifubaoPayLayout.setVisibility(View.GONE);
                }
                // Runs after the Alipay check, so when both codes are present WeChat becomes the
                // selection. If neither code is present, both rows are hidden and payType keeps
                // its previous value.
                if (data.contains(1003)) {
                    weixinPayLayout.setVisibility(View.VISIBLE);
                    weixinPayLine.setVisibility(View.VISIBLE);
                    payType = 0;
                    weixinSelect.setImageResource(R.drawable.selected);
                    zhifubaoSelect.setImageResource(R.drawable.no_select);

                } else {
                    weixinPayLayout.setVisibility(View.GONE);
                    weixinPayLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiClient client, ApiError e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first, and then the view id decides the action.
        super.onClick(view);
        switch (view.getId()){
            case R.id.service_detail : {
                startActivity(new Intent(this,ServiceDescActivity.class));
                break;
            }
            case R.id.to_buy : {
                // Dispatches on the current selection: 1 goes to Alipay, and anything else goes to
                // WeChat Pay.
                if(payType == 1){
                    payWithAlipay();
                }else {
                    payWithWeixin();
                }
                break;
            }
            // Selecting a row only updates the check icons and payType. Payment waits for the buy
            // button.
            case R.id.weixin_pay_ly : {
                weixinSelect.setImageResource(R.drawable.selected);
                zhifubaoSelect.setImageResource(R.drawable.no_select);
                payType = 0;
                break;
            }
            case R.id.zhifubao_pay_ly : {
                Log.v("VideoPurchaseActivity","click zfhiufbao");
                weixinSelect.setImageResource(R.drawable.no_select);
                zhifubaoSelect.setImageResource(R.drawable.selected);
                payType = 1;
                break;
            }
        }
    }

    /**
     * Works in two steps. The server creates an Alipay order for the album id and returns its
     * order string. PayHelper then hands that string to Alipay and reports the outcome through
     * PayResultHandler.
     */
    private void payWithAlipay() {
        AlipayApi.getAlipayOrder(album.albumItem.id, new ResultCallback<AlipayInfo>() {
            @Override
            public void onError(ApiClient client, ApiError e) {

            }

            @Override
            public void onSuccess(ApiClient client, AlipayInfo data) {
                paymentManager.payAlipay(VideoPurchaseActivity.this, data.orderString, new PayResultHandler() {

                    @Override
                    public void onSuccess(String resultStatus, int payType) {
                        Log.v("VideoPurchaseActivity", "result is " + resultStatus);
                        Toast.makeText(VideoPurchaseActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        // Opens the player for the purchased album and finishes, so Back does not
                        // return to the purchase screen.
                        Intent intent = new Intent(VideoPurchaseActivity.this, VideoWatchActivity.class);
                        intent.putExtra("videoItem", album.albumItem.id);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel(String resultStatus, int payType) {
                        // Shows the status string returned by the payment step, not a fixed
                        // message.
                        Toast.makeText(VideoPurchaseActivity.this, resultStatus, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String resultStatus, int payType, String msg) {
                        Toast.makeText(VideoPurchaseActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                        Log.v("VideoPurchaseActivity", "result is " + resultStatus);
                    }
                });

            }
        });

    }

    /**
     * Uses the same two steps as payWithAlipay, but PayHelper receives the whole WechatPayInfo
     * object instead of an order string.
     */
    private void payWithWeixin() {
        WechatPayApi.getWechatPayOrder(album.albumItem.id, new ResultCallback<WechatPayInfo>() {

            @Override
            public void onError(ApiClient client, ApiError e) {

            }

            @Override
            public void onSuccess(ApiClient client, WechatPayInfo data) {
                paymentManager.payWeChat(VideoPurchaseActivity.this, data, new PayResultHandler() {
                    @Override
                    public void onSuccess(String errCode, int payType) {
                        Toast.makeText(VideoPurchaseActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(VideoPurchaseActivity.this, VideoWatchActivity.class);
                        intent.putExtra("videoItem", album.albumItem.id);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel(String resultStatus, int payType) {
                        Toast.makeText(VideoPurchaseActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errCode, int payType, String errStr) {
                        // Puts the error code and error text from the payment result into the
                        // message.
                        Toast.makeText(VideoPurchaseActivity.this, "errCode is " + errCode + ", errStr is " + errStr + ", 支付失败，请重试", Toast.LENGTH_SHORT).show();
                        Log.v("VideoPurchaseActivity", "result is " + errCode);
                    }

                });

            }
        });

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("充值有问题，请联系QQ客服。\n QQ：10000000000");
        builder.setTitleHidden(false);
        builder.setPositiveBackground(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
