/*
 * Carries a single firmware string; equality, hashing and copy all depend on it alone.
 */
package com.pelletra.function.entity

data class Firmware(
    val info: String // 固件信息
)
