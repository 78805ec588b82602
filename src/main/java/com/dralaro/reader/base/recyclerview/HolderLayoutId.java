/*
 * Runtime-retained annotation on a type that holds one layout resource id, so the id can be read
 * by reflection from the annotated class.
 */
package com.dralaro.reader.base.recyclerview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * BaseXmlHolder 的布局 id，HolderFactory 按它填充条目布局
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HolderLayoutId {
    int value();
}
