/*
 * Resets a password from a single form. requestCode validates the phone number, asks the server
 * for a reset code and starts a 60-second countdown that keeps getCodeView disabled. resetPassword
 * validates the phone, code and new password locally, then sends them in one request. Text
 * watchers hide each field's error label as soon as that field is edited. A successful reset opens
 * LoginActivity.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.ResetCodeRequest;
import cn.dordetia.android.client.api.ResetPasswordRequest;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.CustomToast;

public class ResetPassword extends Activity {

	private Button resetButton;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private TextView getCodeView;
	private TextView wrongPhoneView;
	private TextView wrongCodeView;
	private TextView wrongResetView;
	private ImageView phoneCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reset_password);

		phoneInput = (EditText) findViewById(R.id.input_phone);
		codeInput = (EditText) findViewById(R.id.input_code);
		getCodeView = (TextView) findViewById(R.id.get_code);
		passwordInput = (EditText) findViewById(R.id.reset_password);
		resetButton = (Button) findViewById(R.id.reset_button);
		wrongPhoneView = (TextView) findViewById(R.id.wrong_pwd);
		wrongCodeView = (TextView) findViewById(R.id.wrong_code);
		wrongResetView = (TextView) findViewById(R.id.wrong_reset);
		phoneCancel = (ImageView)findViewById(R.id.phone_cancel);
		
		phoneCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPassword(phoneInput.getText().toString(), codeInput.getText().toString(),
						passwordInput.getText().toString());
			}
		});
		getCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCode(phoneInput.getText().toString());
			}
		});
		// Begin to monitoring the text filed has changed
		// so we can hide the wrong view field
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Any edit of the phone field shows the clear icon and hides the phone error,
			// including the edit made by tapping the clear icon.
			@Override
			public void afterTextChanged(Editable s) {
				//当光标停留在手机输入框的时候需要显示清除按钮
				phoneCancel.setVisibility(View.VISIBLE);
				//设置input顺便隐藏下
				wrongPhoneView.setVisibility(View.INVISIBLE);
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wrongResetView.setVisibility(View.INVISIBLE);
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wrongCodeView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Empty and malformed numbers get separate toasts, and no request is sent for either. Only a
	 * successful request disables getCodeView and starts the countdown, so after an error the user
	 * can tap again at once.
	 */
	private void requestCode(String phone) {
		if (TextUtils.isEmpty(phone) || !ViewUtils.isPhoneNumber(phone)) {
			if (TextUtils.isEmpty(phone)) {
				// 手机号码为空
				Toast.makeText(this, "手机号码为空", Toast.LENGTH_SHORT).show();
			} else {
				// 手机号输入有误
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// 请求重置密码的验证码
		ResetCodeRequest.requestResetCode(phone, new ResultCallback<Void>() {

			@Override
			public void onSuccess(ApiClient client, Void result) {
				getCodeView.setTextColor(0xff999999);
				getCodeView.setEnabled(false);
				getCodeView.requestFocus();
				// Message 1 starts the tick loop in countdownHandler; the first tick shows 60 and
				// leaves 59 behind.
				Message msg = countdownHandler.obtainMessage();
				msg.what = 1;
				// 重新开始倒计时
				countdown = 60;
				countdownHandler.sendMessage(msg);
			}

			@Override
			public void onError(ApiClient client, ApiError error) {
				if(error != null && !TextUtils.isEmpty(error.message)) {
					Toast.makeText(App.getInstance(),error.message,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Seconds remaining in the resend countdown. The handler counts it down to -1, and requestCode
	 * sets it back to 60.
	 */
	private int countdown = 60;
	/**
	 * Handles message 1 once per second. While countdown is 0 or more, it shows the value,
	 * decrements it and reschedules itself. Once countdown reaches -1, it re-enables getCodeView
	 * with its default text and colour, so the loop ends on its own after about 61 ticks.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message info) {
			if (info.what == 1) {
				if (countdown >= 0) {
					getCodeView.setText(String.format("%ss之后重试", countdown--));
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					getCodeView.setEnabled(true);
					getCodeView.setText("获取验证码");
					getCodeView.setTextColor(0xff33bcff);
				}
			}
		}
	};

	/**
	 * Checks the fields in the order phone, code, password and shows only the first failing error.
	 * For example, a valid phone with an empty code shows just the code error, even if the
	 * password is also empty. A password of at least 6 characters is needed before the request is
	 * sent.
	 */
	private void resetPassword(String phone, String code, String newPwd) {
		if (TextUtils.isEmpty(phone) || !ViewUtils.isPhoneNumber(phone)) {
			wrongPhoneView.setVisibility(View.VISIBLE);
			wrongPhoneView.setText("手机号码为空或者格式不正确");
		} else if (TextUtils.isEmpty(code)) {
			wrongCodeView.setVisibility(View.VISIBLE);
			wrongCodeView.setText("验证码为空");
		} else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
			wrongResetView.setVisibility(View.VISIBLE);
			wrongResetView.setText("重置密码为空或者密码长度小于6");
		} else {
			ResetPasswordRequest.resetPassword(phone, code, newPwd, new ResultCallback<Void>() {

				@Override
				public void onSuccess(ApiClient client, Void result) {
					// 提示重置密码成功
					new CustomToast(ResetPassword.this, "密码重置成功").show();
					// LoginActivity starts without this screen being finished, so pressing back
					// from login returns to the reset form.
					Intent intent = new Intent(ResetPassword.this, LoginActivity.class);
					startActivity(intent);
				}

				@Override
				public void onError(ApiClient client, ApiError error) {
					if(error != null && !TextUtils.isEmpty(error.message)) {
						Toast.makeText(App.getInstance(),error.message,Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any queued tick so the handler stops changing getCodeView once the activity is
		// gone.
		countdownHandler.removeMessages(1);
	}
}
