package com.pelletra.watch_dial.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    /**
     * Read on each call, so the store always belongs to this activity.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
