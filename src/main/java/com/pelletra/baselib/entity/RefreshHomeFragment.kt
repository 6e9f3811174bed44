package com.pelletra.baselib.entity

/**
 *  刷新 首页
 */
data class RefreshHomeFragment(val refresh: Boolean)
