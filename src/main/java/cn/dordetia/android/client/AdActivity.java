/*
 * Splash screen that checks for an app upgrade, then fetches and shows a startup ad with a
 * skippable five-second countdown before moving to the home screen or login. onCreate registers
 * for upgrade events, starts the upgrade check and, one second later, requests the ad. An upgrade
 * event cancels the countdown and shows a dialog. The adDismissed flag is read by every delayed
 * task and callback: while it is true they do nothing, so the ad flow cannot navigate over an open
 * upgrade dialog or a destroyed activity. goHome picks the next screen by whether a saved account
 * with a user exists, and finishes this one.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.StartupApi;
import cn.dordetia.android.client.api.StartupInfo;
import cn.dordetia.android.client.event.UpgradeEvent;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.manager.UpgradeManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdActivity extends Activity implements View.OnClickListener {
    private AccountManager userSession;
    private UpgradeManager upgradeManager;

    private LinearLayout timeLayout;
    private TextView secondText;
    private ImageView adImage;
    private ImageView firstShow;
    /**
     * Seconds left to display; showAd resets it to 5 before each countdown.
     */
    private int countdown = 5;
    /**
     * Set when an upgrade dialog opens or the activity is destroyed; cleared only when the
     * optional upgrade is declined.
     */
    private boolean adDismissed = false;

    private Handler countdownHandler = new Handler() {//这个handler里面处理时间问题
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is one countdown tick. Starting from 5, the ticks show 5, 4, 3, 2, 1 one
            // second apart. The sixth tick finds 0 and calls goHome, so the ad stays about five
            // seconds.
            if (msg.what == 1) {
                if (countdown > 0) {
                    secondText.setText(String.valueOf(countdown--));
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {  //倒计时结束
                    goHome();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advertisement);

        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // the finished activity.
        EventBus.getDefault().register(this);

        adImage = (ImageView) findViewById(R.id.advertisement);
        firstShow = (ImageView) findViewById(R.id.first_show);
        secondText = (TextView) findViewById(R.id.second);
        timeLayout = (LinearLayout) findViewById(R.id.ly_time);
        timeLayout.setOnClickListener(this);

        userSession = AccountManager.getInstance();
        upgradeManager = UpgradeManager.getInstance();
        // The result arrives later, on the main thread, as an UpgradeEvent handled by
        // onReceiveUpgradeEvent.
        upgradeManager.checkUpgrade(true);

        //添加延迟一秒
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adDismissed) {
                    loadStartInfo();
                }
            }
        }, 1000);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpgradeEvent(final UpgradeEvent event) {
        // Any upgrade event stops the countdown, whatever its type.
        countdownHandler.removeMessages(1);//移除倒计时
        // Type 1 is a required upgrade: the only button opens the download URL, finishes, and
        // kills the whole process, so the app cannot be used without upgrading.
        if (event.type == 1) {  //强制升级
            adDismissed = true;
            if (TextUtils.isEmpty(event.message)) {
                event.message = "";
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(event.message);
            builder.setTitleHidden(false);
            builder.setPositiveBackground(true);
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    finish();
                    App.getInstance().exit();
                }
            });
            builder.create().show();
        } else if (event.type == 2) {  //可选升级
            adDismissed = true;
            if (TextUtils.isEmpty(event.message)) {
                event.message = "";
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(event.message);
            builder.setTitleHidden(false);
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    finish();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    adDismissed = false;
                    // Removes every pending message and runnable, including the one-second delayed
                    // ad request if it has not yet run, so the ad is not requested twice.
                    countdownHandler.removeCallbacksAndMessages(null);
                    loadStartInfo();
                }
            });
            builder.create().show();
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // startActivity throws ActivityNotFoundException if no installed app handles the parsed
        // URI.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    //点挑转
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_time:
                // The skip button is ignored once an upgrade dialog is up, so it cannot close the
                // splash behind the dialog.
                if (!adDismissed) {
                    countdownHandler.removeMessages(1);//移除倒计时
                    goHome();
                }
                break;
        }
    }


    private void loadStartInfo() {
        StartupApi.getStartupAd(new ResultCallback<StartupInfo>() {
            @Override
            public void onError(ApiClient client, ApiError error) {
                // Both callbacks check the flag because the response can arrive after an upgrade
                // dialog opened or after the activity was destroyed.
                if (!adDismissed) {
                    Toast.makeText(AdActivity.this, "", Toast.LENGTH_SHORT).show();
                    goHome();
                    finish();
                }
            }

            @Override
            public void onSuccess(ApiClient client, StartupInfo startupInfo) {
                if (!adDismissed) {
                    // An ad needs a non-empty cover image; without one the splash moves straight
                    // on.
                    if (startupInfo.startInfo != null && !TextUtils.isEmpty(startupInfo.startInfo.cover)) {
                        showAd(startupInfo.startInfo.cover, startupInfo.startInfo.url, startupInfo.startInfo.title, startupInfo.startInfo.redirectType);
                    } else {
                        goHome();
                        finish();
                    }
                }
            }
        });
    }


    private void showAd(String url, final String target, final String title, final int type) {
        adImage.setVisibility(View.VISIBLE);
        Picasso.with(this).load(url).into(adImage);
        firstShow.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(target)) {
            // Type 1 treats target as a video id, which must parse as a long or Long.parseLong
            // throws on tap. Logged-in users open the video with the countdown stopped and this
            // screen left open; others go to login and this screen closes.
            if (type == 1) {  //跳转视频页
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userSession.loadAccount() != null && userSession.loadAccount().getUser() != null) {
                            Intent videoDetail = new Intent(AdActivity.this, VideoWatchActivity.class);
                            videoDetail.putExtra("videoItem", Long.parseLong(target));
                            countdownHandler.removeMessages(1);//移除倒计时
                            startActivity(videoDetail);
                        } else {
                            Intent logIn = new Intent(AdActivity.this, LoginActivity.class);
                            startActivity(logIn);
                            countdownHandler.removeMessages(1);//移除倒计时
                            finish();
                        }
                    }
                });

            } else {   //跳转网页
                // Any other type treats target as a web address. The tap stops the countdown,
                // moves on to home or login, then opens the page with its title on top.
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countdownHandler.removeMessages(1);//移除倒计时
                        goHome();
                        Intent webPage = new Intent(AdActivity.this, WebViewActivity.class);
                        webPage.putExtra("url", target);
                        webPage.putExtra("title", title);
                        startActivity(webPage);
                    }
                });
            }
        }

        //开启倒计时
        Message message = countdownHandler.obtainMessage();
        message.what = 1;
        countdown = 5; //重置5s
        // The first tick is sent at once, so 5 shows immediately; each later tick schedules the
        // next one a second apart.
        countdownHandler.sendMessage(message);//开始倒计时
    }

    private void goHome() {
        // A saved account with a user counts as logged in. Both branches finish the splash, so
        // Back does not return to it.
        if (userSession.loadAccount() != null && userSession.loadAccount().getUser() != null) {
            Intent intent = new Intent(AdActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(AdActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before clearing messages, so any network callback arriving later does nothing.
        adDismissed = true;
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
