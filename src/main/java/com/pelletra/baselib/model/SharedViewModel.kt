package com.pelletra.baselib.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Lets a tab ask the main shell to show another tab: the shell observes [tabIndex]. */
class SharedViewModel : ViewModel() {
    private val index = MutableLiveData<Int>()
    val tabIndex: LiveData<Int> get() = index

    fun navigateTo(tab: Int) {
        // Must be called on the main thread. The last index is kept and handed to observers that
        // attach later.
        index.value = tab
    }
}
