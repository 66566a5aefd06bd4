/*
 * Marker for parameters, fields and local variables with an optional name. Annotations on local
 * variables are not kept in class files.
 */
package net.valralor.easyportal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface IPortalOut {
	  String name() default "";
}
