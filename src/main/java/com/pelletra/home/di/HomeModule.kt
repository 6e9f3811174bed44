/*
 * Registers this feature's Koin dependencies as a chain: API services built by HttpUtils.create,
 * then repositories and view models each taking one dependency from get(). Definitions resolve
 * lazily on first request, so their order here does not matter.
 */
package com.pelletra.home.di

import com.pelletra.home.api.ContactsApi
import com.pelletra.home.api.HealthApi
import com.pelletra.home.api.HomeApi
import com.pelletra.home.repository.ContactsRepository
import com.pelletra.home.repository.HealthRepository
import com.pelletra.home.repository.HomeRepository
import com.pelletra.home.viewmodel.ContactsViewModel
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.network.net.HttpUtils
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    // API services
    single<ContactsApi> { HttpUtils.create(ContactsApi::class.java) }
    single<HomeApi> { HttpUtils.create(HomeApi::class.java) }
    single<HealthApi> { HttpUtils.create(HealthApi::class.java) }
    
    // Repository
    single<ContactsRepository> {
        // get() resolves the constructor parameter's declared type; a missing definition fails on
        // first request, not at module load.
        ContactsRepository(get())
    }
    single<HomeRepository> {
        HomeRepository(get())
    }
    single<HealthRepository> {
        HealthRepository(get())
    }
    
    // ViewModel
    viewModel {
        ContactsViewModel(get())
    }
    viewModel {
        // viewModel ties each instance to its owner's ViewModel lifecycle, unlike single, which
        // shares one instance.
        HomeViewModel(get())
    }
    viewModel {
        HealthViewModel(get())
    }
}
