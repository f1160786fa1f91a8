/*
 * Application class that prepares shared state before any activity runs. It stores the application
 * context, initialises toasts and registers a lifecycle callback that tracks the current
 * FragmentActivity. It then opens the base database, loads configuration and operator data, and
 * calls the bus node's init method for each device server. Other classes read the static fields
 * directly.
 */
package com.fenrania.cfg_lot.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;

/**
 * 应用入口，持有全局静态对象
 */
public class BaseApp extends Application {

    /** 应用上下文 */
    public static Context mContext;
    /** 前台Activity：对话框经它的FragmentManager显示，设置页构造时经它读取字符串 */
    public static FragmentActivity activity;
    /** 管理员已验证 */
    public static boolean isAdministrator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // ties it to no single activity.
        mContext = getApplicationContext();
        ToastUtil.init(this);
        // onActivityCreated 在 Activity.onCreate 里、恢复Fragment之前调用，设置页构造时 activity 已就绪
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                setForeground(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Updating again on resume puts an earlier activity back in BaseApp.activity when
                // the user returns to it.
                setForeground(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });

        // 数据库在应用私有目录，ConfigUtil、SysOperator 从中载入
        new BaseDbComponent("BASE", getFilesDir().getPath(), "base.db");
        // getInstance 首次调用即载入；再 load 一次，已有的单例也读这个库
        ConfigUtil.getInstance().config.load();
        SysOperator.load();

        // 建总线节点，按配置打开各设备和链路
        SsmNode ssm = CanBus.Instance().getSsm();
        ssm.initCanInitServer();
        ssm.initBoardServer();
        ssm.initEncoderServer();
        ssm.initInclinationServer();
        ssm.initElectricServer();
        ssm.initHallServer();
        ssm.initDragPumpServer();
        ssm.initRadioServer();
        ssm.initCrosServer();
        ssm.initSdkCorsServer();
        ssm.initUploadServer();
        ssm.initIotServer();
    }

    /**
     * Activities that are not a FragmentActivity leave the previous value in place, so activity
     * can name a screen that is no longer in front.
     */
    private static void setForeground(Activity a) {
        if (a instanceof FragmentActivity) {
            activity = (FragmentActivity) a;
        }
    }
}
