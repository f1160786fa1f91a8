package com.fenrania.cfg_lot.app;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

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
}
