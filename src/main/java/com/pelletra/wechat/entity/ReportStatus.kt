/*
 * Holds one integer report status value.
 */
package com.pelletra.wechat.entity

data class ReportStatus(val reportStatus: Int)
