/*
 * Runtime-retained marker for fields, with an optional name that reflection can read.
 */
package net.valralor.easyportal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IPortalIn {
	String name() default "";
}
