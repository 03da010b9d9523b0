/*
 * Replacement for xUtils' database part (com.lidroid.xutils), which no registry serves: the column
 * name of an entity field, when it differs from the field name.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String column() default "";
}
