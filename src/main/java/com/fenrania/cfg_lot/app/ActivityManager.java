/*
 * Keeps a process-wide list of opened activities so they can all be closed at once. getInstance
 * creates the single instance on first use under the class lock. pushStack drops destroyed entries
 * before appending. AppExit finishes those not already finishing, clears the list and ends the
 * process with System.exit(0).
 */
package com.fenrania.cfg_lot.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈，AppExit 关闭全部并结束进程（设置下次启动生效）
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activityStack = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void pushStack(Activity activity) {
        // 已销毁的不再保留
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).isDestroyed()) {
                activityStack.remove(i);
            }
        }
        activityStack.add(activity);
    }

    public synchronized void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        System.exit(0);
    }
}
