/*
 * Koin module that registers the function feature's API interfaces, repositories and view models,
 * each repository taking its dependency through get(). Singles are shared across the Koin
 * container, view models are created per owner, and each definition is built only when it is first
 * requested.
 */
package com.pelletra.function.di

import com.pelletra.function.api.CourseApi
import com.pelletra.function.api.FuncApi
import com.pelletra.function.api.LocationApi
import com.pelletra.function.repository.BleAssistantRepository
import com.pelletra.function.repository.CourseRepository
import com.pelletra.function.repository.FuncRepository
import com.pelletra.function.repository.LocationRepository
import com.pelletra.function.repository.WatchUpgradeRepository
import com.pelletra.function.viewmodel.BleAssistantViewModel
import com.pelletra.function.viewmodel.CourseViewModel
import com.pelletra.function.viewmodel.FuncViewModel
import com.pelletra.function.viewmodel.LocationViewModel
import com.pelletra.function.viewmodel.WatchUpgradeViewModel
import com.pelletra.network.net.HttpUtils
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val funcModule  = module {

    // Declaration order does not matter here: this API single is only created when FuncRepository
    // first asks for it.
    single { HttpUtils.create(FuncApi::class.java) }
    single {
        FuncRepository(get())
    }

    viewModel {
        FuncViewModel(get())
    }

    single {
        // get() resolves by the constructor's parameter type, and if no loaded module provides
        // that type, Koin throws when the repository is first resolved.
        BleAssistantRepository(get())
    }
    viewModel {
        BleAssistantViewModel(get())
    }

    single {
        WatchUpgradeRepository(get())
    }

    viewModel {
        WatchUpgradeViewModel(get())
    }

    single { HttpUtils.create(CourseApi::class.java) }
    single {
        CourseRepository(get())
    }

    viewModel {
        CourseViewModel(get())
    }

    single { HttpUtils.create(LocationApi::class.java) }
    single {
        LocationRepository(get())
    }

    viewModel {
        LocationViewModel(get())
    }

}
