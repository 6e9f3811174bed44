/*
 * Three load kinds, INIT, OLD and NEW; no behaviour is attached to them here.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

enum class LoadType {
    INIT, OLD, NEW
}
