// Stand-in for RefObject of the ZHD core library (com.zhd.core.data), which no Maven registry serves.
package com.zhd.core.data;

/**
 * 引用参数包装：调用方通过 argvalue 取回输出值
 */
public class RefObject<T> {
    public T argvalue;

    public RefObject(T refarg) {
        argvalue = refarg;
    }
}
