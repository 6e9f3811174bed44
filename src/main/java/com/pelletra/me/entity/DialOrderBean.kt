/*
 * Plain class, not a data class, so it lacks generated equals and copy.
 */
package com.pelletra.me.entity

class DialOrderBean(
    val imgUrl:String,
    val dialName:String,
    val userName:String,
    val orderTime:String,
    val masonryNum:String,
    val type:String,
)
