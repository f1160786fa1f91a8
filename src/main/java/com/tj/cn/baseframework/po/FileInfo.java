/*
 * Turns an upload reply into objects with Gson: a numeric status code plus a nested data object
 * carrying one string code.
 */
package com.tj.cn.baseframework.po;

import com.google.gson.Gson;

/**
 * 文件上传的应答：{"code":200,"data":{"code":"..."}}
 */
public class FileInfo {

    private int code;
    private DataBean data;

    /**
     * @return null when the text is not such JSON
     */
    public static FileInfo parseJson(String json) {
        try {
            // Gson fills the private fields by reflection; keys absent from the text leave code at
            // 0 and data null.
            return new Gson().fromJson(json, FileInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
