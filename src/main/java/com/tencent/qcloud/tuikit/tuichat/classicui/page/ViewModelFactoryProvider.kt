/*
 * Builds a ViewModelProvider.Factory for BrtcChatModel through Koin. It uses the Koin scope of the
 * given fragment and a store owner obtained from ownerProducer at the moment invoke is called.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.pelletra.brtconversation.model.BrtcChatModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ViewModelFactoryProvider(
    private val ownerProducer: () -> Any,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val thisViewModel: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is fetched on each invoke, not cached; a producer result that is not a
        // ViewModelStoreOwner makes this cast throw ClassCastException.
        val owner = ownerProducer() as ViewModelStoreOwner
        val scope = thisViewModel.getKoinScope()
        // The class is always BrtcChatModel; qualifier and parameters are passed through to Koin
        // unchanged.
        return getViewModelFactory(
            owner,
            BrtcChatModel::class,
            qualifier,
            parameters,
            null,
            scope
        )
    }
}
