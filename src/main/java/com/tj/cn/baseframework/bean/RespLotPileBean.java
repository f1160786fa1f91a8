/*
 * Platform reply listing piles with their design coordinates, length and top elevation, filled by
 * Gson. The row and sequence numbers arrive as text rather than integers.
 */
package com.tj.cn.baseframework.bean;

import java.util.List;

/**
 * 平台返回的桩列表（Gson 解析）：code 为 200 表示成功，total 为行数。
 */
public class RespLotPileBean {

    private int code;
    /**
     * Copied from the reply as sent; nothing here ties it to rows.size().
     */
    private int total;
    /**
     * Null when the reply has no rows key.
     */
    private List<RowsBean> rows;

    public int getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * Filled only by Gson reflection, since there are no setters. Numeric fields default to 0 and
     * text fields to null when their keys are missing.
     */
    public static class RowsBean {
        private String workzoneName;
        private String worksiteId;
        private String workzoneId;
        private double designX;
        private double designY;
        private String pileName;
        private double designLength;
        private double designTopElevation;
        private String uuid;
        /**
         * Text in the reply; a caller that needs a number must parse it.
         */
        private String rowNo;
        private String sequenceNo;
        // 里程，如 "12+345.6"
        private String mileValue;

        public String getWorkzoneName() {
            return workzoneName;
        }

        public String getWorksiteId() {
            return worksiteId;
        }

        public String getWorkzoneId() {
            return workzoneId;
        }

        public double getDesignX() {
            return designX;
        }

        public double getDesignY() {
            return designY;
        }

        public String getPileName() {
            return pileName;
        }

        public double getDesignLength() {
            return designLength;
        }

        public double getDesignTopElevation() {
            return designTopElevation;
        }

        public String getUuid() {
            return uuid;
        }

        public String getRowNo() {
            return rowNo;
        }

        public String getSequenceNo() {
            return sequenceNo;
        }

        public String getMileValue() {
            return mileValue;
        }
    }
}
