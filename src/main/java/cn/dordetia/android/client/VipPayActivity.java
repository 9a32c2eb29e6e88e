/*
 * Membership purchase screen: it loads three price tiers from the server, lets the user pick one,
 * then creates an order and passes the returned order string to payHelper.payAlipay. onCreate
 * builds the titled layout, binds views, starts the price request and marks the first tier
 * selected; the price callback sets selectedMonths and selectedPrice, tier taps in onClick change
 * them, and submitOrder reads them. One onClick serves every tappable view by id. When the
 * launching intent marks the purchase as coming from a video, a successful payment opens
 * VideoWatchActivity before the screen closes.
 */
package cn.dordetia.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.AlipayInfo;
import cn.dordetia.android.client.api.VipPayApi;
import cn.dordetia.android.client.api.VipPriceList;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.pay.PayHelper;
import cn.dordetia.android.client.pay.PayResultHandler;

public class VipPayActivity extends BaseActivity {

	private static final String tag = "VipPayActivity";

	private LinearLayout weixinLayout;
	private LinearLayout zhifubaoLayout;
	private ImageView weixinSelect;
	private ImageView zhifubaoSelect;
	private TextView moneyText;

	private ImageView oneMonthSelect;// 一个月
	private ImageView threeMonthsSelect;
	private ImageView twelveMonthsSelect;// 一年

	private int payType = 0;// 1阿里，0微信

	private View weixinLine;// 微信那根线
	private Button buyButton;
	private PayHelper payHelper = new PayHelper();
	private TextView serviceDetailText;

	/**
	 * Month count and price of the chosen tier, both strings from the price list; they stay null
	 * until prices load, and submitOrder does nothing while either is empty.
	 */
	private String selectedMonths;
	private String selectedPrice;

	private TextView oneMonthLabel;
	private TextView oneMonthPrice;
	private TextView threeMonthsLabel;
	private TextView threeMonthsPrice;
	private TextView twelveMonthsLabel;
	private TextView twelveMonthsPrice;
	private LinearLayout oneMonthLayout;
	private LinearLayout threeMonthsLayout;
	private LinearLayout twelveMonthsLayout;

	/**
	 * Read from the launching intent in bindViews; together they decide whether a successful
	 * payment opens the video screen.
	 */
	private Long videoItem;
	private boolean isVideoItem;
	private VipPriceList priceList;

	private AccountManager userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView so BaseActivity inflates the titled wrapper and binds
		// the title views used by the next three calls.
		super.setTitleEnabled(true);
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.activity_vip_pay, null, false);
		// Null params make BaseActivity stretch this page over its content container.
		super.setContentView(view, null);
		setTitle2("会员中心");
		// Even empty text attaches the listener that routes right-side taps to onRightClick.
		setRightText("");
		setRightImage(R.drawable.customer_service);

		userSession = AccountManager.getInstance();
		// These lookups work because the page sits inside the wrapper that BaseActivity set as
		// content.
		moneyText = (TextView) findViewById(R.id.money_to_buy);

		serviceDetailText = (TextView) findViewById(R.id.service_detail);

		buyButton = (Button) findViewById(R.id.to_buy);

		weixinLayout = (LinearLayout) findViewById(R.id.weixin_pay_ly);
		zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubao_pay_ly);

		weixinSelect = (ImageView) findViewById(R.id.weixin_select);
		zhifubaoSelect = (ImageView) findViewById(R.id.zhifubao_select);

		weixinLine = findViewById(R.id.weixin_pay_line);


		// 按钮监听 -- 按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--
		// 按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--
		// 按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--按钮监听--
		serviceDetailText.setOnClickListener(this);

		buyButton.setOnClickListener(this);

		weixinLayout.setOnClickListener(this);
		zhifubaoLayout.setOnClickListener(this);

		// 默认都是支付宝
		zhifubaoLayout.setVisibility(View.VISIBLE);
		weixinSelect.setImageResource(R.drawable.no_select);
		zhifubaoSelect.setImageResource(R.drawable.selected);
		// Only the Alipay row is visible and shown as selected; the WeChat row and its divider are
		// hidden.
		weixinLayout.setVisibility(View.GONE);
		weixinLine.setVisibility(View.GONE);


		// 绑定三个选项按钮
		bindViews();

		//加载价格
		loadPrices();

		// 设置默认

		twelveMonthsSelect.setImageResource(R.drawable.no_select);

		threeMonthsSelect.setImageResource(R.drawable.no_select);

		// The first tier is marked selected, matching the values the price callback puts into
		// selectedMonths and selectedPrice; bindViews has already run, so these icon fields are
		// set.
		oneMonthSelect.setImageResource(R.drawable.selected);

	}

	/**
	 * 加载价格
	 */
	private void loadPrices() {
		// The response list is read by position, 0, 1 and 2, for the three tiers, so it must hold
		// at least three entries.
		VipPayApi.getVipPrices(new ResultCallback<VipPriceList>() {
			@Override
			public void onSuccess(ApiClient client, VipPriceList result) {
				priceList = result;

				// Labels get unit suffixes; for example an entry with month 3 and price 30 shows
				// as 3个月 and 30元.
				oneMonthLabel.setText(result.priceList.get(0).month + "个月"); // 一个月
				oneMonthPrice.setText(result.priceList.get(0).price + "元"); // 一个月
				threeMonthsLabel.setText(result.priceList.get(1).month + "个月");
				threeMonthsPrice.setText(result.priceList.get(1).price + "元");
				twelveMonthsLabel.setText(result.priceList.get(2).month + "个月");
				twelveMonthsPrice.setText(result.priceList.get(2).price + "元");

				selectedMonths = result.priceList.get(0).month; // 一个月
				selectedPrice = result.priceList.get(0).price;

				// The first tier becomes the default choice, and the total shows its price with
				// .00 appended, so a price of 30 displays 30.00.
				moneyText.setText(selectedPrice+".00");

			}
			// On failure nothing is filled in and the selection stays null, so the buy button then
			// does nothing.
			@Override
			public void onError(ApiClient client, ApiError error) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		// Every case below is matched by view id; all these views register this activity as their
		// click listener.
		case R.id.to_buy://去充值
			submitOrder();
			break;

		case R.id.weixin_pay_ly://选框的微信
			// Only the icons and payType change here; the WeChat row itself is hidden in onCreate.
			weixinSelect.setImageResource(R.drawable.selected);
			zhifubaoSelect.setImageResource(R.drawable.no_select);
			payType = 0;//选定为微信支付
			break;

		case R.id.zhifubao_pay_ly:
			Log.v(tag, "click zfhiufbao");
			weixinSelect.setImageResource(R.drawable.no_select);
			zhifubaoSelect.setImageResource(R.drawable.selected);
			payType = 1;//选定为支付宝支付
			break;

		// Tier taps read priceList, so they rely on a price request having succeeded first; each
		// tap also updates the total shown.
		case R.id.zhifubao_pay_ly1://一个月的payment
			twelveMonthsSelect.setImageResource(R.drawable.no_select);

			threeMonthsSelect.setImageResource(R.drawable.no_select);

			oneMonthSelect.setImageResource(R.drawable.selected);

			selectedMonths = priceList.priceList.get(0).month; // 一个月
			selectedPrice = priceList.priceList.get(0).price;
			moneyText.setText(selectedPrice+".00");
			break;

		case R.id.zhifubao_pay_ly3:
			twelveMonthsSelect.setImageResource(R.drawable.no_select);

			oneMonthSelect.setImageResource(R.drawable.no_select);

			threeMonthsSelect.setImageResource(R.drawable.selected);

			selectedMonths = priceList.priceList.get(1).month; // 三个月
			selectedPrice = priceList.priceList.get(1).price;
			moneyText.setText(selectedPrice+".00");
			break;

		case R.id.zhifubao_pay_ly12:
			oneMonthSelect.setImageResource(R.drawable.no_select);

			threeMonthsSelect.setImageResource(R.drawable.no_select);

			twelveMonthsSelect.setImageResource(R.drawable.selected);
			selectedMonths = priceList.priceList.get(2).month; // 一年
			selectedPrice = priceList.priceList.get(2).price;
			moneyText.setText(selectedPrice+".00");
			break;

		// Opens the service description screen with no extras.
		case R.id.service_detail:
			Intent serviceIntent = new Intent(this, ServiceDescActivity.class);
			startActivity(serviceIntent);
			break;

		default:
			break;
		}
	}


	/**
	 * Both checks use values set from the price list, so an order can be placed only after prices
	 * have loaded.
	 */
	private void submitOrder() {
		if (TextUtils.isEmpty(selectedMonths)) {
			return;
		}
		if (TextUtils.isEmpty(selectedPrice)) {
			return;
		}
		// The tier is fixed at 1 and sent as a string, along with the account id loaded from
		// AccountManager at submit time, the months and the price.
		int vipType = 1;

		//创建VIP订单，申请创建支付宝签名的订单
		VipPayApi.createVipOrder(userSession.loadAccount().id, vipType + "", selectedMonths, selectedPrice,
				new ResultCallback<AlipayInfo>() {
					@Override
					public void onSuccess(ApiClient client, AlipayInfo result) {

						// The order string from the server goes to payHelper.payAlipay with this
						// activity as context; the handler below receives success, cancel and
						// failure.
						payHelper.payAlipay(VipPayActivity.this, result.orderString, new PayResultHandler() {

							@Override
							public void onSuccess(String payId, int payType) {
								Log.v(tag, "result is " + payId);
								Toast.makeText(VipPayActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
								//充值后自动跳转到影片播放页面，付款流程才结束。
								if (isVideoItem) {
									// Only for purchases started from a video: the same videoItem
									// extra is forwarded to VideoWatchActivity.
									Intent intent = new Intent(VipPayActivity.this, VideoWatchActivity.class);
									intent.putExtra("videoItem",videoItem);
									startActivity(intent);
								}
								// After a successful payment the screen closes in both cases.
								finish();
							}

							@Override
							public void onCancel(String payId, int payType) {
								// On cancel the toast text is the payId itself.
								Toast.makeText(VipPayActivity.this, payId, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(String payId, int payType, String error) {
								Toast.makeText(VipPayActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
								Log.v(tag, "result is " + payId);
							}

						});
					}

					// Order creation errors are dropped, leaving the screen unchanged.
					@Override
					public void onError(ApiClient client, ApiError error) {

					}
				});

	}

	/**
	 * Shows a dialog with the support message and a single confirm button that uses the image
	 * background; no negative button is set, so CustomDialog hides it, and the confirm button only
	 * dismisses the dialog.
	 */
	@Override
	public void onRightClick() {
		super.onRightClick();

		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		builder.setMessage("充值有问题，请联系QQ客服。\n QQ：12345678");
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

	/**
	 * bind the view 字段
	 */
	private void bindViews() {

		// Each tier has a month label, a price label and a selection icon; the tier rows bound
		// below are the clickable ids onClick switches on.
		oneMonthLabel = (TextView) findViewById(R.id.vip_month1);
		oneMonthPrice = (TextView) findViewById(R.id.vip_price1);
		oneMonthSelect = (ImageView) findViewById(R.id.zhifubao_select1);

		threeMonthsLabel = (TextView) findViewById(R.id.vip_month3);
		threeMonthsPrice = (TextView) findViewById(R.id.vip_price3);
		threeMonthsSelect = (ImageView) findViewById(R.id.zhifubao_select3);

		twelveMonthsLabel = (TextView) findViewById(R.id.vip_month12);
		twelveMonthsPrice = (TextView) findViewById(R.id.vip_price12);
		twelveMonthsSelect = (ImageView) findViewById(R.id.zhifubao_select12);


		// The tier rows' ids are the ones onClick matches in its three tier cases.
		oneMonthLayout = (LinearLayout) findViewById(R.id.zhifubao_pay_ly1);

		threeMonthsLayout = (LinearLayout) findViewById(R.id.zhifubao_pay_ly3);
		twelveMonthsLayout = (LinearLayout) findViewById(R.id.zhifubao_pay_ly12);


		// 选择支付选项
		oneMonthLayout.setOnClickListener(this);

		threeMonthsLayout.setOnClickListener(this);

		twelveMonthsLayout.setOnClickListener(this);


		// 是否是影片支付
		videoItem = (Long) getIntent().getSerializableExtra("videoItem");
		// videoItem is null when the extra is absent, and isVideoItem defaults to false, so a
		// plain launch just closes after payment.
		isVideoItem =getIntent().getBooleanExtra("isVideoItem", false);

	}
}
