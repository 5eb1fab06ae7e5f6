/*
 * Declares an annotation for classes that stays available at runtime, is inherited by subclasses,
 * and carries an integer theme defaulting to -1.
 */
package com.garvolio.infrastructure.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的优先级定义
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface Priority {
    int theme() default -1;
}
