/*
 * Produces a Koin view-model factory for MeViewModel on each call, resolved in the activity's Koin
 * scope with the given owner, qualifier and parameters. The scope is looked up at call time, not
 * at construction.
 */
package com.pelletra.watch.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.pelletra.me.viewmodel.MeViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MeFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val scope = activity.getKoinScope()
        return getViewModelFactory(owner, MeViewModel::class, qualifier, parameters, null, scope)
    }
}
