/*
 * Carries a watch OS string and a nullable hideBatchImport flag.
 */
package com.pelletra.baselib.entity

data class BatchImportBean(
    val watchOS: String?,
    val hideBatchImport: Int?
)
