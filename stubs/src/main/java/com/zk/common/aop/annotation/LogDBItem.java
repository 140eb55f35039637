// Stand-in for the host platform: audit-log item (entities named by request ids).
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogDBItem {

	String idsNameInReq() default "ids";

	String entityClass();

	String entityFields();
}
