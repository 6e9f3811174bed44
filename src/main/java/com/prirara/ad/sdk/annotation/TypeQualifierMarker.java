/*
 * Meta-annotation for annotation types only; with no Retention declared, it cannot be read by
 * reflection at runtime.
 */
package com.prirara.ad.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marker meta-annotation for annotation types.
 */
@Documented
@Target({
        ElementType.ANNOTATION_TYPE
})
public @interface TypeQualifierMarker {}
