/*
 * Holds a mutable display time string and an on/off status flag.
 */
package com.pelletra.function.entity

/**
 * Not a data class, so equality compares references, not fields.
 */
class OpenStatus(
        var time: String,   //时间显示
        var status: Int      //1:开启，0:关闭
        )
