/*
 * Registers Koin bindings: one shared API instance feeds one shared repository, which is passed to
 * view models.
 */
package com.pelletra.watch_dial.di

import com.pelletra.network.net.HttpUtils
import com.pelletra.watch_dial.api.DialApi
import com.pelletra.watch_dial.repository.DialRepository
import com.pelletra.watch_dial.viewmodel.DialViewModel
import org.koin.dsl.module

val dialModule = module {
    single<DialApi> {
        HttpUtils.create(DialApi::class.java)
    }
    single {
        DialRepository(get())
    }
    // Factory: each injection builds a new view model.
    factory {
        DialViewModel(get())
    }
}
