package com.prirara.ad.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotated element could be either nullable or non-nullable.
 */
@NullCheck(when = NullWhen.UNKNOWN)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface UnknownNullness {}
