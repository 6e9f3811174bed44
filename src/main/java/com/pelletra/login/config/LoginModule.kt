/*
 * Koin module that wires the login feature: single shared instances of the API client and
 * repository, plus a view model.
 */
package com.pelletra.login.config

import com.pelletra.login.api.LoginApi
import com.pelletra.login.repository.LoginRepository
import com.pelletra.login.viewmodel.LoginViewModel
import com.pelletra.network.net.HttpUtils
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginModule = module {
    // Koin builds this once, on first request, through HttpUtils.
    single { HttpUtils.create(LoginApi::class.java) }
    single { LoginRepository() }

    viewModel { LoginViewModel() }
}
