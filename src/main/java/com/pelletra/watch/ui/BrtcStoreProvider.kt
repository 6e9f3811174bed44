/*
 * Returns the activity's own ViewModelStore on every call, tying view models to that activity.
 */
package com.pelletra.watch.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class BrtcStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
