/*
 * Builds a Koin module for the "me" feature with three API clients from HttpUtils.create, three
 * repositories that each get their API from the container, and three view models that each get
 * their repository.
 */
package com.pelletra.me.di

import com.pelletra.me.api.HelpApi
import com.pelletra.me.api.MeApi
import com.pelletra.me.api.MemberApi
import com.pelletra.me.repository.HelpRepository
import com.pelletra.me.repository.MeRepository
import com.pelletra.me.repository.MemberRepository
import com.pelletra.me.viewmodel.HelpViewModel
import com.pelletra.me.viewmodel.MeViewModel
import com.pelletra.me.viewmodel.MemberViewModel
import com.pelletra.network.net.HttpUtils
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val meModule = module {
    single { HttpUtils.create(MeApi::class.java) }
    single { HttpUtils.create(HelpApi::class.java) }
    single { HttpUtils.create(MemberApi::class.java) } //同一个api实例，并不会每次都创建
    single { MeRepository(get()) }
    single { HelpRepository(get()) }
    single { MemberRepository(get()) }
    // Unlike the single entries above, viewModel entries are created per owner and tied to its
    // lifecycle.
    viewModel { MeViewModel(get()) }
    viewModel { HelpViewModel(get()) }
    viewModel { MemberViewModel(get()) }

}
