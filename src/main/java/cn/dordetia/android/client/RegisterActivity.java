/*
 * Runs phone-number sign-up in two steps on one screen: a phone step checks the number with the
 * server, and a password step takes the password and the SMS code. checkPhone and sendCode switch
 * to the password step and rebind nextButton to register. onKeyDown switches back and rebinds
 * nextButton to checkPhone, so the button's action matches the visible layout. The countdown field
 * and countdownHandler drive a one-second tick loop that keeps getCodeView disabled after a code
 * is sent. checkPhone reads countdown together with lastCodePhone to decide whether to request a
 * new code or go straight to the password step.
 */
package cn.dordetia.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.PhoneBindApi;
import cn.dordetia.android.client.api.RegisterByPhoneRequest;
import cn.dordetia.android.client.api.RegisterCodeRequest;
import cn.dordetia.android.client.api.UserInfo;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.CustomToast;

public class RegisterActivity extends BaseActivity {

	private Button nextButton;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private LinearLayout phoneLayout;
	private LinearLayout passwordLayout;
	private TextView getCodeView;
	private TextView wrongDescView;
	private TextView wrongPwdView;
	private TextView wrongCodeView;
	private ImageView phoneCancel;
	private TextView loginLink;
	private ImageView passwordToggle;
	private AccountManager userSession;
	/**
	 * True means the next tap on passwordToggle shows the password as plain text; togglePassword
	 * flips the flag after every tap.
	 */
	private boolean passwordVisible = true;
	/**
	 * Phone number that checkPhone last started a code request for. It is compared with the
	 * current input so that a changed number forces a new code instead of skipping to the password
	 * step.
	 */
	private String lastCodePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);

		passwordToggle = (ImageView) findViewById(R.id.password_img);
		passwordInput = (EditText) findViewById(R.id.input_password);
		phoneInput = (EditText) findViewById(R.id.input_phone);
		phoneCancel = (ImageView) findViewById(R.id.phone_cancel);
		getCodeView = (TextView) findViewById(R.id.get_code);
		loginLink = (TextView) findViewById(R.id.to_login);
		wrongDescView = (TextView) findViewById(R.id.wrong_desc);
		wrongPwdView = (TextView) findViewById(R.id.wrong_pwd);
		wrongCodeView = (TextView) findViewById(R.id.wrong_code);
		nextButton = (Button) findViewById(R.id.reset_button);
		codeInput = (EditText) findViewById(R.id.input_code);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_num_ly);
		passwordLayout = (LinearLayout) findViewById(R.id.password_ly);

		getCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode(phoneInput.getText().toString());
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Initial handler for the phone step. checkPhone and sendCode replace it with a
				// register handler once the password step is shown, and onKeyDown puts this
				// behaviour back.
				checkPhone(phoneInput.getText().toString());
			}
		});
		passwordToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePassword(passwordVisible);
			}
		});
		loginLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the current task before LoginActivity
				// starts, so pressing back on the login screen does not come back here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		phoneCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Any edit of the phone field hides the earlier validation error and keeps the clear
			// icon visible, including edits made by the clear icon itself.
			@Override
			public void afterTextChanged(Editable s) {
				//当光标停留在手机输入框的时候需要显示清除按钮
				phoneCancel.setVisibility(View.VISIBLE);
				//设置input顺便隐藏下
				wrongDescView.setVisibility(View.INVISIBLE);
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
				wrongPwdView.setVisibility(View.INVISIBLE);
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
	 * Validates the phone format locally, then asks the server through PhoneBindApi about the
	 * trimmed number. Only a successful answer moves the flow forward; error code -3 instead
	 * offers a dialog that switches to login.
	 */
	private void checkPhone(final String phone) {
		// 先验证手机号码的格式是否符合条件，如果符合则验证系统是否存了在该账号
		// 不然的话给予相关的提示
		if (TextUtils.isEmpty(phone) || !ViewUtils.isPhoneNumber(phone)) {
			wrongDescView.setVisibility(View.VISIBLE);
			wrongDescView.setText("手机号码为空或者格式有误");
			return;
		}

		// 验证手机号是否注册
		PhoneBindApi.bindPhone(phoneInput.getText().toString().trim(), new ResultCallback<Void>() {

			@Override
			public void onSuccess(ApiClient client, Void result) {
				// 如果已发送验证码跳到输入验证码的界面
				if (countdown == 60 || !phone.equals(lastCodePhone)) {
					// Goes through the get-code listener so the same sendCode validation and
					// request run. lastCodePhone is recorded as soon as the request starts, before
					// its result is known.
					getCodeView.performClick();
					lastCodePhone = phone;
				} else {
					phoneLayout.setVisibility(View.GONE);
					passwordLayout.setVisibility(View.VISIBLE);
					nextButton.setText("注册");
					// 为新的Button设置onClickListener()
					nextButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							register(phoneInput.getText().toString(), passwordInput.getText().toString(),
									codeInput.getText().toString());
						}
					});
				}
			}

			@Override
			public void onError(ApiClient client, ApiError error) {
				// A null error is replaced so that the message and code checks below can read its
				// fields.
				if (error == null) {
					error = new ApiError();
				}
				if (TextUtils.isEmpty(error.message)) {
					error.message = "电话号码校验网络异常";
				}
				if (error.code == -3) {
					// 电话号码已经注册
					CustomDialog.Builder builder = new CustomDialog.Builder(RegisterActivity.this);
					builder.setMessage(error.message);
					builder.setTitleHidden(false);
					builder.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					if(error != null && !TextUtils.isEmpty(error.message)) {
						Toast.makeText(App.getInstance(),error.message,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}


	/**
	 * Checks the password before the code, and no request is sent if either fails. With both
	 * fields empty, only the password error shows. For example, "12345" (5 characters) fails the
	 * length check and "123456" passes.
	 */
	private void register(String phone, String pwd, String code) {
		// 发送网络请求之前需要先验证密码是否为符合的密码
		if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
			wrongPwdView.setVisibility(View.VISIBLE);
			wrongPwdView.setText("密码不能为空并且密码长度要大于等于6");
		} else if (TextUtils.isEmpty(code)) {
			wrongCodeView.setVisibility(View.VISIBLE);
			wrongCodeView.setText("验证码不能为空");
		} else {
			// 注册
			RegisterByPhoneRequest.registerByPhone(phoneInput.getText().toString(), codeInput.getText().toString(),
					passwordInput.getText().toString(), phoneInput.getText().toString(),
					new ResultCallback<UserInfo>() {

						@Override
						public void onSuccess(ApiClient client, UserInfo result) {
							new CustomToast(RegisterActivity.this, "注册成功").show();
							// The API UserInfo is turned into the model UserInfo through fillFrom
							// and given the typed phone as its user. It is saved by AccountManager
							// before HomeActivity starts, so the new session exists when the home
							// screen opens; finish then removes this screen from the back stack.
							cn.dordetia.android.client.model.UserInfo account = new cn.dordetia.android.client.model.UserInfo();
							account.fillFrom(account, result);
							account.setUser(phoneInput.getText().toString());
							userSession = AccountManager.getInstance();
							userSession.saveAccount(account);
							Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
							startActivity(intent);
							finish();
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
	/**
	 * Validates the number, with separate toasts for empty and malformed input, then requests an
	 * SMS code. On success it shows the password step, disables getCodeView and starts the resend
	 * countdown.
	 */
	private void sendCode(final String phone) {
		// 首先验证该手机号输入是否正确，如果正确则发送获取输入验证码的请求给服务器
		if (TextUtils.isEmpty(phone) || !ViewUtils.isPhoneNumber(phone)) {
			if (TextUtils.isEmpty(phone)) {
				// 手机号码为空
				Toast.makeText(App.getInstance(), "手机号码为空", Toast.LENGTH_SHORT).show();
			} else {
				// 手机号输入有误
				Toast.makeText(App.getInstance(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		RegisterCodeRequest.requestRegisterCode(phone, new ResultCallback<Void>() {

			@Override
			public void onSuccess(ApiClient client, Void result) {
				Toast.makeText(App.getInstance(), "验证码已发送", Toast.LENGTH_SHORT).show();
				phoneLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				nextButton.setText("注册");
				getCodeView.setTextColor(0xff999999);
				getCodeView.setEnabled(false);
				getCodeView.requestFocus();
				// Drops any queued tick before restarting, so a second chain of messages is not
				// started alongside a running one, which would make the count fall two steps per
				// second.
				countdownHandler.removeMessages(1);
				Message msg = countdownHandler.obtainMessage();
				msg.what = 1;
				// 重新开始倒计时
				countdown = 60;
				countdownHandler.sendMessage(msg);
				// 为新的Button设置onClickListener()
				nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						register(phoneInput.getText().toString(), passwordInput.getText().toString(),
								codeInput.getText().toString());
					}
				});
			}

			@Override
			public void onError(ApiClient client, ApiError error) {
				if(error != null && !TextUtils.isEmpty(error.message)) {
					Toast.makeText(App.getInstance(),error.message,Toast.LENGTH_SHORT).show();
				}
				// Resetting to 60 and clearing queued ticks makes checkPhone treat the next
				// attempt as needing a fresh code request.
				countdown = 60;
				countdownHandler.removeMessages(1);
			}
		});
	}

	/**
	 * Seconds left before another code can be requested. A value of 60 means no countdown has
	 * started since the last reset.
	 */
	private int countdown = 60;
	/**
	 * Each message 1 shows the current value, decrements it and reschedules itself 1000 ms later.
	 * Starting from 60, the text runs from 60 down to 0. The tick after that, with countdown at
	 * -1, re-enables the button and restores its text and colour, about 61 seconds in all.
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
	 * Switches between plain and masked display based on the flag, then inverts the flag. The
	 * selection is moved to the end so the cursor stays after the last character once the display
	 * mode changes.
	 */
	private void togglePassword(boolean visible) {
		if (visible) {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			passwordToggle.setImageResource(R.drawable.password);
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordToggle.setImageResource(R.drawable.password_eye_close);
		}
		passwordVisible = !passwordVisible;
		passwordInput.postInvalidate();
		passwordInput.setSelection(passwordInput.getText().toString().length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the password step returns to the phone step and puts the checkPhone handler back
		// on nextButton. Returning true consumes the key, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && passwordLayout.getVisibility() == View.VISIBLE) {
			// 隐藏密码输入布局，显示电话号码输入布局
			passwordLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			nextButton.setText("下一步");
			// 为新的Button设置onClickListener()
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkPhone(phoneInput.getText().toString());
				}
			});
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && phoneLayout.getVisibility() == View.VISIBLE) {
			// 关闭掉该页面
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick chain so that no delayed message updates getCodeView after the activity
		// is destroyed.
		countdownHandler.removeMessages(1);
	}
}
