package com.pelletra.function.entity

/**
 * 功能分类列表
 */
data class FunctionClassList(
    val className: String,
    val functionList: MutableList<FunctionList?>
)
