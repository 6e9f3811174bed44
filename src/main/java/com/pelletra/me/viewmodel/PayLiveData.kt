/*
 * Holds a Boolean LiveData instance that the whole process shares through get().
 */
package com.pelletra.me.viewmodel

import androidx.lifecycle.MutableLiveData

class PayLiveData : MutableLiveData<Boolean>() {

    companion object {

        private var instance: PayLiveData? = null
        /**
         * The first call creates the instance and later calls return it, so all observers share
         * its values.
         */
        fun get(): PayLiveData {
            return instance ?: PayLiveData().also { instance = it }
        }
    }

    override fun onActive() {
        super.onActive()
    }

    override fun onInactive() {
        super.onInactive()
    }
}
