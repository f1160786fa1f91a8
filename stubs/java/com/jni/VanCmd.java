// Stand-in for VanCmd (com.jni), the rig's native shell-command helper, which no Maven registry serves.
package com.jni;

import android.util.Log;

/**
 * 以系统权限执行一条 shell 命令（如写 GPIO 电源）。替身不执行，只把命令写进日志并返回 0。
 */
public class VanCmd {

    public static int exec(String shellCmd, int timeout) {
        Log.i("VanCmd", "exec (" + timeout + " ms): " + shellCmd);
        return 0;
    }
}
