package com.pelletra.lib.diy_dial.engine

/**
 * 配置校验结果：有错误即无效，警告不影响有效性。
 */
data class ValidationResult(
    val isValid: Boolean,
    val errors: List<String>,
    val warnings: List<String>
)
