/*
 * Two compile-time boolean flags, both set to true here.
 */
package com.pelletra.common;

public interface CompileConfig {
    boolean IS_SUPPORT_UPDATE = true;
    boolean IS_XIAOMI_PHONE = true;
}
