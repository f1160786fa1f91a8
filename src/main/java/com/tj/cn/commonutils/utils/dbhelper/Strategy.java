package com.tj.cn.commonutils.utils.dbhelper;

/**
 * 插入冲突策略：REPLACE 覆盖主键相同的行，IGNORE 保留已有的行
 */
public enum Strategy {
    REPLACE,
    IGNORE
}
