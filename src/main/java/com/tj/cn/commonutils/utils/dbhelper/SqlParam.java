/*
 * Carries the parts of one query: table, where clause with its arguments, order and limit. Callers
 * chain the nested Builder's setters and call build, and every SqlParam field is final. A part
 * never set stays null.
 */
package com.tj.cn.commonutils.utils.dbhelper;

/**
 * Table, where clause with its ? args, ORDER BY and LIMIT ("count" or "offset,count") of one DAO
 * call. A null part is left out of the statement.
 */
public class SqlParam {

    private final String table;
    private final String selection;
    /**
     * The array is stored as given, so changing it after build also changes what this SqlParam
     * holds.
     */
    private final String[] selectionArgs;
    private final String orderBy;
    private final String limit;

    private SqlParam(Builder builder) {
        table = builder.table;
        selection = builder.selection;
        selectionArgs = builder.selectionArgs;
        orderBy = builder.orderBy;
        limit = builder.limit;
    }

    public String getTable() {
        return table;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit;
    }

    public static class Builder {
        private final String table;
        private String selection;
        private String[] selectionArgs;
        private String orderBy;
        private String limit;

        /**
         * 表名即类名
         */
        public Builder(Class<?> clazz) {
            // Uses the simple class name, so SiteModel.class targets the table "SiteModel". This
            // works only where the table is named exactly after the class.
            this(clazz.getSimpleName());
        }

        public Builder(String table) {
            this.table = table;
        }

        /**
         * The clause and its arguments are set together, and each ? in the clause needs one array
         * entry, in order.
         */
        public Builder selection(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            return this;
        }

        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        /**
         * Passed as text, for example "10" for ten rows or "20,10" to skip 20 rows and then take
         * 10.
         */
        public Builder limit(String limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Each call returns a new SqlParam with the builder's current values, so the builder can
         * be changed and built again.
         */
        public SqlParam build() {
            return new SqlParam(this);
        }
    }
}
