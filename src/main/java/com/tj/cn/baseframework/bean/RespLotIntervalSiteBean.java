/*
 * Platform reply listing the pile zones under a work site, filled by Gson. Each row carries the
 * zone's mileage range, length limits, spacings, diameter and design count.
 */
package com.tj.cn.baseframework.bean;

import java.util.List;

/**
 * 平台返回的工点下桩区列表（Gson 解析），code 为 200 表示成功。
 */
public class RespLotIntervalSiteBean {

    /**
     * Stays 0 when the reply has no code key, so a reply without one is never read as the success
     * value 200.
     */
    private int code;
    /**
     * Null when the reply lacks rows; an empty array gives an empty list instead.
     */
    private List<RowsBean> rows;

    public int getCode() {
        return code;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * There are no setters or constructor, so every value comes from Gson reflection. A key
     * missing from the JSON leaves 0 for numbers and null for text.
     */
    public static class RowsBean {
        private String pileareaId;
        private String startMile;
        private String endMile;
        private double intervalLength;
        private double minLength;
        private double maxLength;
        private double horizontalSpacing;
        private double verticalSpacing;
        // 桩径，mm
        private double pileDiameter;
        private int arrangementType;
        private int designNum;
        private String pileareaName;

        public String getPileareaId() {
            return pileareaId;
        }

        public String getStartMile() {
            return startMile;
        }

        public String getEndMile() {
            return endMile;
        }

        public double getIntervalLength() {
            return intervalLength;
        }

        public double getMinLength() {
            return minLength;
        }

        public double getMaxLength() {
            return maxLength;
        }

        public double getHorizontalSpacing() {
            return horizontalSpacing;
        }

        public double getVerticalSpacing() {
            return verticalSpacing;
        }

        public double getPileDiameter() {
            return pileDiameter;
        }

        public int getArrangementType() {
            return arrangementType;
        }

        public int getDesignNum() {
            return designNum;
        }

        public String getPileareaName() {
            return pileareaName;
        }
    }
}
