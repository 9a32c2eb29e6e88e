/*
 * Drives the phone-and-password sign-in screen, and when an upgrade notice arrives it sends the
 * user to an update page, keeps them here, or forwards them to the home screen using the saved
 * account. onCreate wires the inputs, registers with EventBus and starts the upgrade check.
 * Upgrade events then come back on the main thread to onReceiveUpgradeEvent. A login tap runs
 * local checks in a fixed order and only then calls LoginApi, whose success callback stores the
 * account through AccountManager and opens HomeActivity. The passwordVisible flag is shared by the
 * toggle listener and togglePasswordVisibility, and the EventBus registration made in onCreate is
 * released in onDestroy.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.LoginApi;
import cn.dordetia.android.client.api.UserInfo;
import cn.dordetia.android.client.event.UpgradeEvent;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.manager.UpgradeManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends Activity {
    private EditText phoneInput;
    private ImageView phoneCancel;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView registerText;
    private TextView forgetPasswordText;
    private Button loginButton;
    private TextView wrongDescText;
    private TextView wrongPasswordText;
    private AccountManager userSession; // 用于存储用户信息等方面的操作
    private UpgradeManager upgradeManager;
    /**
     * Starts true, which means the next tap on the eye icon reveals the password:
     * togglePasswordVisibility acts on the value it is passed and then flips this field.
     */
    private boolean passwordVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        phoneInput = findViewById(R.id.phone_num);
        phoneCancel = findViewById(R.id.phone_cancel);
        passwordInput = findViewById(R.id.password);
        passwordToggle = findViewById(R.id.password_img);
        registerText = findViewById(R.id.register);
        forgetPasswordText = findViewById(R.id.forget_password);
        loginButton = findViewById(R.id.login);
        wrongDescText = findViewById(R.id.wrong_desc);
        wrongPasswordText = findViewById(R.id.wrong_password);

        // The phone input type brings up a dial-style keyboard, but the number's format is still
        // checked in login.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        // 设置监听器PhoneInput
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including one that empties the field, so the clear icon
                // becomes visible and any phone error from a failed check is hidden as soon as the
                // user types.
                phoneCancel.setVisibility(View.VISIBLE);
                wrongDescText.setVisibility(View.INVISIBLE);
            }
        });
        // PasswordInput
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any password edit hides the password error left by login's checks.
                wrongPasswordText.setVisibility(View.INVISIBLE);
            }
        });

        phoneCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the phone watcher above, which also hides the phone
                // error.
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read at tap time, so login always gets the current text.
                login(phoneInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegister();
            }
        });
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current flag rather than its inverse; see the field for what true
                // means.
                togglePasswordVisibility(passwordVisible);
            }
        });
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResetPassword();
            }
        });
        // The account manager is fetched before registering, so an upgrade event handled right
        // after registration can already read the saved account.
        userSession = AccountManager.getInstance();
        // 接收升级提示
        EventBus.getDefault().register(this);
        upgradeManager = UpgradeManager.getInstance();
        // Started only after registration, so an UpgradeEvent posted in response to this check can
        // reach this activity.
        upgradeManager.checkUpgrade(true);
    }

    /**
     * Runs on the main thread whichever thread posts the event, so the dialogs and activity starts
     * below happen on the UI thread. Type 1 shows a dialog with only a confirm button, and type 2
     * adds a cancel button. Any other type skips the dialog and forwards to home when a saved
     * account with an id exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpgradeEvent(final UpgradeEvent event) {
        if (event.type == 1) {
            // 显示不可取消的升级提示
            if(TextUtils.isEmpty(event.message)){
                // An empty or null message is replaced in the event object itself with the default
                // low-version text.
                event.message = "您的版本过低，请升级";
            }
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(event.message);
            builder.setTitleHidden(false);
            builder.setPositiveBackground(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    // 强制退出应用
                    finish();
                    // After opening the update URL the app is shut down through App, so with type
                    // 1 confirming does not let the user go on using it.
                    App.getInstance().exit();
                }
            });
            builder.create().show();
        } else if (event.type == 2) {
            if(TextUtils.isEmpty(event.message)){
                event.message = "您的版本过低，请升级";
            }
            // 显示可取消的升级提示
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(event.message);
            builder.setTitleHidden(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    // A type 2 confirm opens the URL and closes only this screen, without exiting
                    // the app.
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling skips the update: a saved account with a non-null id goes
                    // straight to home; otherwise the dialog just closes and the login form stays.
                    if (userSession.loadAccount() != null && userSession.loadAccount().getId() != null) {
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish(); // 关闭当前登录界面
                    }
                }
            });
            builder.create().show();
        } else {
            // The first loadAccount call guards against null before getId is read on the second.
            if (userSession.loadAccount() != null && userSession.loadAccount().getId() != null) {
                startActivity(new Intent(this, HomeActivity.class));
                finish(); // 关闭当前登录界面
            }
        }
    }

    /**
     * ACTION_VIEW with the parsed URI hands the address to whatever installed app handles it, for
     * example a browser for an http URL.
     */
    private void openUrl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The checks stop at the first failure, in this order: empty phone, empty password, password
     * shorter than 6, bad phone format. Example: phone empty and password "123" shows only the
     * empty-phone message. A valid phone with password "12345" (5 characters) shows the length
     * message. The network request is sent only when every check passes.
     */
    private void login(String phoneText, String passwordText) {
        if (TextUtils.isEmpty(phoneText)) {
            wrongDescText.setText("手机号码不能为空");
            wrongDescText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(passwordText)) {
            wrongPasswordText.setText("密码不能设置为空");
            wrongPasswordText.setVisibility(View.VISIBLE);
        } else if (passwordText.length() < 6) {
            wrongPasswordText.setText("密码长度不能小于6");
            wrongPasswordText.setVisibility(View.VISIBLE);
        } else if (!ViewUtils.isPhoneNumber(phoneText)) {
            wrongDescText.setText("手机号码格式不正确，请确认输入");
            wrongDescText.setVisibility(View.VISIBLE);
        } else {
            LoginApi.login(phoneText, passwordText, new ResultCallback<UserInfo>() {
                @Override
                public void onError(ApiClient apiClient, ApiError error) {
                    // A failure with a null error or an empty message shows nothing, and the form
                    // stays as it was.
                    if (error != null && !TextUtils.isEmpty(error.message)) {
                        Toast.makeText(App.getInstance(), error.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ApiClient apiClient, UserInfo loginResponse) {
                    // The api package's response type is copied into the model package's UserInfo,
                    // which is the type passed to saveAccount.
                    cn.dordetia.android.client.model.UserInfo account = new cn.dordetia.android.client.model.UserInfo();
                    account.fillFrom(account, loginResponse);
                    // The validated phoneText that logged in, whatever the field holds now.
                    account.setUser(phoneText);
                    userSession = AccountManager.getInstance();
                    // The account is saved before HomeActivity starts, so it is already stored
                    // when home opens. onReceiveUpgradeEvent checks this same stored account for a
                    // non-null id on later visits.
                    userSession.saveAccount(account);
                    // 登录成功，跳转到主界面
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // Finishing removes login from the back stack, so pressing back from home does
                    // not return here.
                    finish();
                }
            });
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * With isVisible true the field shows plain text and the password image; with false it masks
     * the text and shows the closed-eye image. The field is then flipped, so taps alternate.
     * Trace: true leads to plain text and sets the field to false; the next tap passes false,
     * which leads to masked text and sets it back to true.
     */
    private void togglePasswordVisibility(boolean isVisible) {
        if (isVisible) {
            // 密码变为可见状态
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置为明文
            passwordToggle.setImageResource(R.drawable.password);
        } else {
            // 密码变为不可见状态
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置为密文
            passwordToggle.setImageResource(R.drawable.password_eye_close);
        }

        passwordVisible = !passwordVisible; // 切换状态
        // 刷新EditText
        passwordInput.postInvalidate();
        // 切换后将EditText光标置于末尾
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    private void openResetPassword() {
        // 跳转到找回密码界面
        Intent intent = new Intent(this, ResetPassword.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus keeps a reference to this
        // destroyed activity and would keep calling its handler.
        EventBus.getDefault().unregister(this); // 取消注册 EventBus
    }
}
