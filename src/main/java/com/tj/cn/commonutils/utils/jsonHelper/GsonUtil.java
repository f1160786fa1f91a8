package com.tj.cn.commonutils.utils.jsonHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    /**
     * Plain Gson: field names as keys, null fields left out.
     */
    public static Gson build() {
        return new GsonBuilder().create();
    }
}
