/*
 * One preset terminal command, filled by Gson from assets/cmd.json through DeviceCmdLoad.
 */
package com.tj.cn.baseframework.bus.base;

/**
 * 终端预置命令。hex、crlf 为 1 时表示十六进制发送、追加回车换行。
 */
public class Cmd {

    private String name;
    private String cmd;
    private int hex;
    private int crlf;

    public String getCmd() {
        return cmd;
    }

    public int getHex() {
        return hex;
    }

    public int getCrlf() {
        return crlf;
    }

    @Override
    public String toString() {
        // Name and command separated by two spaces.
        return name + "  " + cmd;
    }
}
