/*
 * Generic list adapter base that hands its layout id and data straight to BaseQuickAdapter.
 */
package com.pelletra.baselib

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseAdapter<T>(layoutId: Int, data: List<T>?) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutId, data) {
    abstract fun getItemLayoutId(): Int
}
