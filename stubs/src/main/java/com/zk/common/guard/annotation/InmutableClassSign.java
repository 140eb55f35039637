// Stand-in for the host platform: licence guard marker of a module's classes.
package com.zk.common.guard.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InmutableClassSign {

	String module();
}
