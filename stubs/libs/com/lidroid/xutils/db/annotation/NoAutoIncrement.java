/*
 * Replacement for xUtils' database part (com.lidroid.xutils), which no registry serves: a number id
 * that the program sets itself, so SQLite never fills it on insert.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
