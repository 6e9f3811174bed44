package com.prirara.ad.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotated element is non-null to the degree given by {@link #when}.
 */
@QualifierMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NullCheck {

    /**
     * How often the element is non-null; {@link NullWhen#ALWAYS} by default.
     */
    NullWhen when() default NullWhen.ALWAYS;

    /**
     * Reports {@link NullWhen#NEVER} for a null value and {@link NullWhen#ALWAYS} otherwise.
     */
     class NullCheckChecker implements WhenChecker<NullCheck> {

        @Override
        public NullWhen check(NullCheck annotation, Object value) {
            // Only null versus non-null is checked, so the annotation's when() value is ignored
            // and MAYBE or UNKNOWN is never returned.
            return value == null ? NullWhen.NEVER : NullWhen.ALWAYS;
        }
    }
}
