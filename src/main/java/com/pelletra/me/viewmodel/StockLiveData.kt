/*
 * Holds a String LiveData instance that the whole process shares through get().
 */
package com.pelletra.me.viewmodel

import androidx.lifecycle.MutableLiveData

class StockLiveData  : MutableLiveData<String>() {

    // 提供单例获取方法
    companion object {
        private var instance: StockLiveData? = null
        /**
         * The first call creates the instance and later calls return it, so every observer sees
         * the same posted strings.
         */
        fun get(): StockLiveData {
            return instance ?: StockLiveData().also { instance = it }
        }
    }

    override fun onActive() {
        super.onActive()

    }

    override fun onInactive() {
        super.onInactive()

    }
}
