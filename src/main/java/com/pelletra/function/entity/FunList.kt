/*
 * Groups a list of FunctionList entries under one class name.
 */
package com.pelletra.function.entity

data class FunList(
    val className: String,
    val functionList: List<FunctionList>
)
