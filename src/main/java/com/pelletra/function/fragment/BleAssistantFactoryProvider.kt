/*
 * Supplies a Koin-backed ViewModel factory for BleAssistantViewModel on demand. Each call resolves
 * the store owner and the fragment's Koin scope at that moment, not at construction.
 */
package com.pelletra.function.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.pelletra.function.viewmodel.BleAssistantViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class BleAssistantFactoryProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * The owner producer runs on every invoke. The qualifier and the parameters producer are
     * passed through unchanged.
     */
    override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
        ownerProducer(),
        BleAssistantViewModel::class,
        qualifier,
        parameters,
        null,
        fragment.getKoinScope()
    )
}
