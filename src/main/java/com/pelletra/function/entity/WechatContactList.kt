/*
 * Wraps contact entries in a list that may itself be null, not just empty.
 */
package com.pelletra.function.entity

data class WechatContactList(val list: List<WechatContact>?)
