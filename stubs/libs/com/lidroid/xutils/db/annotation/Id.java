/*
 * Replacement for xUtils' database part (com.lidroid.xutils), which no registry serves: marks the
 * id field of an entity and, optionally, its column name (DatabaseUtils queries the ids of its
 * entities by column names such as "consult_id").
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String column() default "";
}
