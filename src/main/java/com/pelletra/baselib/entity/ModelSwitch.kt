/*
 * Carries one waAcctId string, which may be null, so readers must handle its absence.
 */
package com.pelletra.baselib.entity

data class ModelSwitch(
    val waAcctId: String?
)
