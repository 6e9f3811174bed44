package com.quavito;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Allowed int values, checked only at source level.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IntValueDef {
    /**
     * Retention is SOURCE, so these constants carry no annotation data at runtime.
     */
    int VALUE_ZERO = 0;
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;
    int VALUE_THREE = 3;
}
