/*
 * Registers Koin bindings. The API and the repository are single shared instances, and a new model
 * is made per request, each getting its dependency through get().
 */
package com.pelletra.brtconversation

import com.pelletra.brtconversation.model.BrtcChatApi
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.brtconversation.model.BrtcChatRepository
import com.pelletra.network.net.HttpUtils
import org.koin.dsl.module

val brtConversationModule = module {
    single {
        HttpUtils.create(BrtcChatApi::class.java)
    }

    single {
        BrtcChatRepository(get())
    }

    factory {
        BrtcChatModel(get())
    }

}
