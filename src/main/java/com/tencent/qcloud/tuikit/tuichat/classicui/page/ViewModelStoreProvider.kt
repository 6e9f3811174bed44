/*
 * Returns the ViewModelStore of whatever ownerProducer yields, fetched on each call; a result that
 * is not a ViewModelStoreOwner makes the cast throw.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> Any) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
