/*
 * Piles downloaded per block. Each data entry groups one site interval's piles, parsed directly
 * into PilePointModel objects.
 */
package com.tj.cn.baseframework.bean;

import com.tj.cn.baseframework.po.PilePointModel;

import java.util.List;

/**
 * 按区块（Rid）下载的桩（Gson 解析），resultcode 为 "0" 表示成功。
 */
public class RespPile4RidBean {

    /**
     * A string, so success is tested by comparing with "0", not numerically.
     */
    private String resultcode;
    private List<DataBean> data;

    public String getResultcode() {
        return resultcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String siteIntervalId;
        private String pilingZoneName;
        // 桩按 PilePointModel 的字段名解析
        private List<PilePointModel> list;

        public String getSiteIntervalId() {
            return siteIntervalId;
        }

        public String getPilingZoneName() {
            return pilingZoneName;
        }

        public List<PilePointModel> getList() {
            return list;
        }
    }
}
