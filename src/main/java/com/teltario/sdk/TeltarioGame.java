/*
 * Boots the SDK. It loads the native library when the class loads, and stores the activity,
 * application and manifest metadata in static Config fields. Error reporting and networking start
 * on the calling thread, then the remaining modules are initialised on a new background thread.
 * When that thread finishes, it posts the init-success event to the UI thread after a 500 ms
 * delay. init keeps a single static instance, so the constructor's work runs once through init
 * unless it throws.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ActivityLifecycleHelper;
import com.teltario.sdk.common.helper.ApiCacheHelper;
import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.StartupRecordHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.LogHubUtils;
import com.teltario.sdk.common.utils.LogPostUtils;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;

/**
 * description: baseSDK入口
 */
public class TeltarioGame {

    //baseSDK单例对象，可能为空
    private static TeltarioGame sInstance;

    //SDK初始化延时触发Success回调
    private static final int DELAY_MILLIS = 500;

    //加载动态库
    static {
        // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found, which
        // aborts class initialisation.
        System.loadLibrary("zhiqusdk");
    }

    /**
     * 初始化baseSDK
     */
    public static synchronized void init(final Activity activity) {

        // Being synchronized on the class makes this check-then-create atomic;
        // Config.checkGameActivity below still runs on every call.
        if (sInstance == null) {

            sInstance = new TeltarioGame(activity);
        }
        Config.checkGameActivity(activity);
    }

    /**
     * 获取SDK唯一实例对象，未初始化时为空，在调用的时候要记得判空
     */
    public static TeltarioGame getInstance() {

        return sInstance;
    }

    /**
     * 初始化构造方法
     */
    public TeltarioGame(final Activity activity) {

        //获取activity/application对象并尝试获取gameId/clientKey参数
        Config.activity = activity;
        Config.application = activity.getApplication();
        Config.applicationContext = activity.getApplicationContext();
        // Both values come from manifest metadata; a missing one only logs an error and
        // initialisation goes on.
        Config.sGameId = PackageUtils.getMetaData(activity, "teltario_game_id");
        Config.sClientKey = PackageUtils.getMetaData(activity, "teltario_client_key");

        //缺失配置参数时输出错误日志
        if (TextUtils.isEmpty(Config.sGameId)
                || TextUtils.isEmpty(Config.sClientKey)) {

            LogUtils.errorLog("missing game_id or client_key");
        }

        //初始化sentry
        SentryManager.getInstance();
        //初始化网络访问框架
        RetrofitUtils.init(Config.applicationContext);
        //初始化各种模块
        initSDK();
    }

    //初始化baseSDK各种模块
    private void initSDK() {

        //放在子线程处理
        new Thread() {

            // These steps run in sequence on the background thread, so a step that blocks or
            // throws holds back the later steps and the success event.
            @Override
            public void run() {

                //初始化SDK的配置项
                Config.initConfig();
                //初始化日志上报
                LogHubUtils.init(Config.applicationContext);
                //初始化日志事件记录上报
                LogPostUtils.init(Config.applicationContext);
                //初始化时间工具
                TimeUtils.init(Config.applicationContext);
                //初始化支付框架
                IpaynowPlugin.getInstance().init(Config.activity);

                //初始化启动记录
                StartupRecordHelper.getInstance().startupRecord();
                //初始化api缓存
                ApiCacheHelper.getInstance().init();
                //初始化APP生命周期监听
                ActivityLifecycleHelper.getInstance().init();
                //初始化悬浮窗
                TeltarioFloat.init(Config.activity);
                //初始化实名认证设置
                RealNameSettingHelper.getInstance().initRealNameSettings(null);

                //后续流程初始化完毕之后再触发初始化成功回调，延迟切换到ui线程执行
                RuntimeUtils.getInstance().runInUiThread(new Runnable() {


                    // Runs only after every step above has returned, at least 500 ms later, on the
                    // UI thread.
                    @Override
                    public void run() {

                        //SDK初始化成功
                        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_INIT_SUCCESS);
                    }
                }, DELAY_MILLIS);
            }
        }.start();
    }
}
