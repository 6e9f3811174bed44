/*
 * Wraps a nullable list of SOSBean contacts with a nullable unImportNum count.
 */
package com.pelletra.function.entity

data class SOSContactsBean(
    val userContactList: List<SOSBean>?,
    val unImportNum: Int?,
)
