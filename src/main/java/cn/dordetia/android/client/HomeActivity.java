/*
 * Hosts the main screen, where a bottom bar of three TextView tabs picks which of three fragments
 * is visible in fragment_container, and upgrade events from EventBus become dialogs. onCreate
 * registers with EventBus and then shows either a BlankFragment or the home tab, depending on the
 * login check; onDestroy unregisters. A tab's fragment is added to the container the first time it
 * is shown, and after that it is only hidden and shown, so fragments already added stay attached
 * side by side. The BlankFragment's retry callback relaunches the activity so that onCreate and
 * its login check run again.
 */
package cn.dordetia.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dordetia.android.client.event.UpgradeEvent;
import cn.dordetia.android.client.manager.CredentialManager;
import cn.dordetia.android.client.manager.UpgradeManager;
import cn.dordetia.android.client.util.AccountUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
        BlankFragment.RetryListener {



    // 首页
    private android.support.v4.app.Fragment homeFragment;
    // 我的
    private android.support.v4.app.Fragment mineFragment;
    private android.support.v4.app.Fragment vipFragment;
    private UpgradeManager upgradeManager;
    private TextView homeTab;
    private TextView meTab;
    private TextView vipTab;
    private ArrayList<Object> items = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_TRANSLUCENT_STATUS lays the content out below the status bar instead of
        // drawing it behind a translucent one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
        homeTab = (TextView) findViewById(R.id.main_default);
        meTab = (TextView) findViewById(R.id.me_detail);
        vipTab = (TextView) findViewById(R.id.vip_detail);
        homeTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        vipTab.setOnClickListener(this);

        // 关于upgrade manager
        EventBus.getDefault().register(this);
        // For a logged-in user initLoggedIn builds three new fragments before any is added, so
        // these instances are used only when the user is logged out and BlankFragment fills the
        // container.
        homeFragment = new MainFragment();
        mineFragment = new MeFragment();
        vipFragment = new VipVideoFragment();

        // Logged-out users get BlankFragment in the container; the home tab is shown only when
        // logged in, so that it does not cover the blank page.
        if (!AccountUtils.isLoggedIn(HomeActivity.this)) {
            showLoginFragment();
        } else {
            // initLoggedIn must come first because it replaces homeFragment; showHomeTab then adds
            // and shows the instance the tab clicks will later reuse.
            initLoggedIn();
            showHomeTab();
        }
    }

    /**
     * Rebuilds the three tab fragments, starts a non-forced upgrade check
     * and refreshes credentials. It is only called for a logged-in user.
     */
    private void initLoggedIn() {

        homeFragment = new MainFragment();
        mineFragment = new MeFragment();
        vipFragment = new VipVideoFragment();
        upgradeManager = UpgradeManager.getInstance();
        // Any result that is posted as an UpgradeEvent is handled by onReceiveUpgradeEvent below.
        upgradeManager.checkUpgrade(false);
        CredentialManager.getInstance().refresh();


    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the UI thread, where the dialogs must be built.
     * Only types 1 and 2 show a dialog; any other type is ignored. In both, a null or empty
     * message is replaced by a default text before display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpgradeEvent(final UpgradeEvent event) {

        if (event.type == 1) {

            if (TextUtils.isEmpty(event.message)) {
                event.message = "您的版本过低，请升级";
            }
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(HomeActivity.this);
            dialogBuilder.setMessage(event.message);
            dialogBuilder.setTitleHidden(false);
            // The type 1 dialog gets only a positive button, so its buttons give no way to close
            // it and keep using the app.
            dialogBuilder.setPositiveBackground(true);
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    // After the URL is opened this activity finishes and App.exit() is called, so
                    // confirming a type 1 event also ends the app.
                    finish();
                    App.getInstance().exit();
                }
            });

            dialogBuilder.create().show();
        } else if (event.type == 2) {

            if (TextUtils.isEmpty(event.message)) {
                event.message = "您的版本过低，请升级";
            }

            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(HomeActivity.this);
            dialogBuilder.setMessage(event.message);
            dialogBuilder.setTitleHidden(false);
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openUrl(event.url);
                    // Unlike type 1, confirming here only finishes this activity without calling
                    // App.exit(), and cancel simply closes the dialog.
                    finish();
                }
            });
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }
    }

    /**
     * Starts whichever app handles ACTION_VIEW for the URL. Uri.parse throws on a null url, and
     * startActivity throws ActivityNotFoundException when no app can handle the URI.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Finishing and starting a fresh HomeActivity reruns onCreate, so the login check is made
     * again and either the blank page or the tabs appear.
     */
    @Override
    public void onRetry() {
        finish();
        startActivity(new Intent(HomeActivity.this, HomeActivity.class));
    }

    /**
     * 展示登陆页面
     */
    private void showLoginFragment() {
        BlankFragment blankFragment = new BlankFragment();
        blankFragment.setRetryListener(this);
        // replace removes whatever is in fragment_container, so the blank page is the container's
        // only fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, blankFragment).commit();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Each case colors the tapped tab color_blue with its chosen icon and turns the other two
        // color_gray with their unchosen icons. The home case switches fragments before restyling;
        // the other two switch after.
        switch (v.getId()) {
            case R.id.main_default:
                showHomeTab();
                homeTab.setTextColor(getResources().getColor(R.color.color_blue));
                homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_choose, 0, 0);
                meTab.setTextColor(getResources().getColor(R.color.color_gray));
                meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_unchooose, 0, 0);
                vipTab.setTextColor(getResources().getColor(R.color.color_gray));
                // The VIP icons come from mipmap resources, while the other tabs use drawables.
                vipTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.vip_state_no, 0, 0);
                break;
            case R.id.me_detail:
                meTab.setTextColor(getResources().getColor(R.color.color_blue));
                meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_choose, 0, 0);
                homeTab.setTextColor(getResources().getColor(R.color.color_gray));
                homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_unchoose, 0, 0);
                vipTab.setTextColor(getResources().getColor(R.color.color_gray));
                vipTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.vip_state_no, 0, 0);
                showMineTab();
                break;
            case R.id.vip_detail:
                meTab.setTextColor(getResources().getColor(R.color.color_gray));
                meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_unchooose, 0, 0);
                homeTab.setTextColor(getResources().getColor(R.color.color_gray));
                homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_unchoose, 0, 0);
                vipTab.setTextColor(getResources().getColor(R.color.color_blue));
                vipTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.vip_state_yes, 0, 0);
                showVipTab();
                break;
            default:
                break;
        }
    }

    /**
     * The two branches depend on homeFragment.isAdded(). Only the else branch passes fragment_container,
     * and it is the path taken on the first call for a fragment instance.
     */
    private void showHomeTab() {
        if (homeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(mineFragment).hide(vipFragment).show(homeFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mineFragment)
                    .hide(vipFragment).add(R.id.fragment_container, homeFragment)
                    .show(homeFragment).commit();
        }
    }

    /**
     * Uses the same add-once pattern as showHomeTab: the first call adds mineFragment to
     * fragment_container, and later calls hide the other two and show it.
     */
    private void showMineTab() {
        if (mineFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(vipFragment)
                    .show(mineFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(vipFragment)
                    .add(R.id.fragment_container, mineFragment)
                    .show(mineFragment).commit();
        }
    }

    /**
     * Uses the same add-once pattern for vipFragment, hiding the home and mine fragments in the
     * same transaction.
     */
    private void showVipTab() {
        if (vipFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(mineFragment)
                    .show(vipFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(mineFragment)
                    .add(R.id.fragment_container, vipFragment)
                    .show(vipFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus keeps a reference to the
        // destroyed activity and goes on delivering upgrade events to it.
        EventBus.getDefault().unregister(this);
    }
}
