/*
 * Platform reply listing the work sites under a section, filled by Gson. Callers check getCode()
 * for 200 before reading getRows().
 */
package com.tj.cn.baseframework.bean;

import java.util.List;

/**
 * 平台返回的标段下工点列表（Gson 解析），code 为 200 表示成功。
 */
public class RespLotDownSiteBySectBean {

    private int code;
    /**
     * Gson leaves this null when the reply has no rows key, and code stays 0 when code is absent,
     * so a missing code never passes the 200 check.
     */
    private List<RowsBean> rows;

    public int getCode() {
        return code;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * With no setters or constructor, these fields get values only from Gson reflection on the
     * reply.
     */
    public static class RowsBean {
        private String bidName;
        private String workzoneId;
        private String worksiteId;
        private String workzoneName;
        private String worksiteCode;
        private String startMile;
        private String endMile;

        public String getBidName() {
            return bidName;
        }

        public String getWorkzoneId() {
            return workzoneId;
        }

        public String getWorksiteId() {
            return worksiteId;
        }

        public String getWorkzoneName() {
            return workzoneName;
        }

        public String getWorksiteCode() {
            return worksiteCode;
        }

        public String getStartMile() {
            return startMile;
        }

        public String getEndMile() {
            return endMile;
        }
    }
}
