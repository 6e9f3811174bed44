/*
 * Carries one mutable result flag; the data class gives it value equality and copy.
 */
package com.pelletra.baselib.entity

data class WechatPay(var result:Boolean) {
}
