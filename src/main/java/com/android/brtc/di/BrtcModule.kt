/*
 * Registers Koin bindings: one shared BrtcApi client and one BrtcRepository, plus a new BrtcModel
 * for each injection.
 */
package com.android.brtc.di

import com.android.brtc.model.BrtcApi
import com.android.brtc.model.BrtcModel
import com.android.brtc.model.BrtcRepository
import com.pelletra.network.net.HttpUtils
import org.koin.dsl.module

val brtcModule = module {
    single { HttpUtils.create(BrtcApi::class.java) }
    single { BrtcRepository(get()) }
    factory { BrtcModel(get()) }
}
