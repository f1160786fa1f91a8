/*
 * Holds optional text; toString never returns null and gives an empty string when no text was set.
 */
package com.tj.cn.baseframework.bus.sensor.base.wrapper;

/**
 * 数据载体。基类携带一段文本(状态消息等)，toString 给出可显示的内容。
 */
public class Wrapper {

    private String text;

    public Wrapper() {
    }

    public Wrapper(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
