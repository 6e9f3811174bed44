/*
 * Switches the app between signed-in and signed-out states: startMain copies the Login fields into
 * KVUtil storage and opens the main route, and logout blanks the stored values and opens the
 * password login route. Both navigations use NEW_TASK with CLEAR_TASK, so earlier screens are
 * removed and Back cannot return to them.
 */
package com.pelletra.login.utils

import android.content.Intent

import com.pelletra.common.NettyManager
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.entity.Login
import com.therouter.TheRouter

object Jump {

    /**
     * 页面跳转
     */
    fun startMain(res: Login) {
        KVUtil.put("token", res.token)
        KVUtil.put("tel", res.tel)
        KVUtil.put("userId", res.userId)
        KVUtil.put("passwordStatus", res.passwordStatus)
        KVUtil.put("loginType", res.loginType)
        KVUtil.put("avatar", res.avatar)
        KVUtil.put("username", res.username)
        KVUtil.put("is_login", true)
        TheRouter.build("app/main")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
        // Called only after all KV writes, once the new login data is stored.
        NettyManager.forceResetAndConnect()
    }

    fun logout() {
        KVUtil.put("token", "")
        KVUtil.put("tel", "")
        KVUtil.putString("userId", "")
        KVUtil.put("passwordStatus", 0)
        KVUtil.put("avatar", "")
        KVUtil.put("username", "")
        KVUtil.put("is_login", false)
        TheRouter.build("login/password")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }

}
