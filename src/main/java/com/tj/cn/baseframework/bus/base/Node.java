/*
 * Marks a class as a bus node. CanBus reads it at run time to name the node and to decide whether
 * to create it.
 */
package com.tj.cn.baseframework.bus.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 总线节点：value 为节点名，use 为 true 时 CanBus 创建它。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Node {

    String value();

    boolean use() default true;
}
