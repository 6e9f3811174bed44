package com.pelletra.watch_dial.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.pelletra.watch_dial.viewmodel.DialViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class DialViewModelFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * Resolves DialViewModel from the activity's Koin scope with the given qualifier and
     * parameters; the null argument leaves extras unset.
     */
    override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
        owner,
        DialViewModel::class,
        qualifier,
        parameters,
        null,
        activity.getKoinScope()
    )
}
