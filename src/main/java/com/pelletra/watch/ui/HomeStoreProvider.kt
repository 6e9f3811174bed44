/*
 * Hands back the activity's ViewModelStore on every call, so view models made through it share
 * that activity's lifetime.
 */
package com.pelletra.watch.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Provider：获取 ViewStore 保持 ViewModel 的状态。
class HomeStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
