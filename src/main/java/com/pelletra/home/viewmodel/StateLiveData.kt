/*
 * A process-wide Boolean LiveData shared through get(), which creates the single instance on its
 * first call. The lifecycle overrides only delegate to the superclass.
 */
package com.pelletra.home.viewmodel

import androidx.lifecycle.MutableLiveData

class StateLiveData : MutableLiveData<Boolean>() {
    override fun onActive() {
        super.onActive()
    }

    override fun onInactive() {
        super.onInactive()
    }

    companion object {
        private lateinit var instance: StateLiveData

        fun get(): StateLiveData {
            if (!::instance.isInitialized) {
                instance = StateLiveData()
            }
            return instance
        }
    }
}
