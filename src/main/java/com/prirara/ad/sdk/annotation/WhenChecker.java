package com.prirara.ad.sdk.annotation;

import java.lang.annotation.Annotation;

/**
 * Checks a value against an annotation and reports
 * how the annotation's qualifier applies to it.
 */
public interface WhenChecker<A extends Annotation> {

    /**
     * Checks the provided {@code value} against {@code annotation}.
     */
    public @NullCheck NullWhen check(@NullCheck A annotation, Object value);
}
