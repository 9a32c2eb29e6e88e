/*
 * Application subclass that keeps a static reference to itself, starts crash reporting and usage
 * statistics at launch, and registers a network-state receiver; exit() ends the whole process.
 */
package cn.dordetia.android.client;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;

import cn.dordetia.android.client.util.ChannelReader;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this assignment has run.
        instance = this;

        // 初始化腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "", true);

        // 开启调试模式，方便定位错误
        TCAgent.LOG_ON = true;

        // 初始化统计SDK
        // Channel ID
        TCAgent.init(this, "", ChannelReader.getChannel());
        TCAgent.setReportUncaughtExceptions(true);

        // Android 7 and later deliver network changes only to receivers registered at run time.
        registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void exit() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

}
