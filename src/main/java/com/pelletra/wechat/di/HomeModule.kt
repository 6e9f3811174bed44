/*
 * Declares the Koin module for chat: an HttpUtils-built ChatApi and a ChatRepository as
 * singletons, and a ChatViewModel.
 */
package com.pelletra.wechat.di

import com.pelletra.network.net.HttpUtils
import com.pelletra.wechat.api.ChatApi
import com.pelletra.wechat.repository.ChatRepository
import com.pelletra.wechat.viewmodel.ChatViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val chatModule = module {
    single { HttpUtils.create(ChatApi::class.java) }
    single { ChatRepository(get()) }
    // viewModel gives each Android owner its own instance rather than one shared app-wide.
    viewModel { ChatViewModel(get()) }
}
