/*
 * Runtime-retained marker on fragment classes; BaseFragment reads it by reflection to check a
 * navigation menu entry, by tag first, else by link.
 */
package com.teltario.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NavigationCheck {
    String tag() default "";
    String link() default "";
}
