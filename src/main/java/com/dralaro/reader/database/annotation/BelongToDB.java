/*
 * Runtime-retained annotation on a type that names a database as a string, so the name can be read
 * by reflection at run time.
 */
package com.dralaro.reader.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记实体所属的数据库名，AbsOpenHelper 只在该数据库中建表；未标记的实体由 createUntaggedTables 决定。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BelongToDB {
    String value() default "";
}
