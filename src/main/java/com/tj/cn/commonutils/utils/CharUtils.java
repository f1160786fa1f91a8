package com.tj.cn.commonutils.utils;

public class CharUtils {

    /**
     * True for null or length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
