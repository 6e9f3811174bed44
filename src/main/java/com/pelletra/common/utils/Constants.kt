package com.pelletra.common.utils

import com.pelletra.network.net.ServerSetting
import com.pelletra.watch.BuildConfig

class Constants {
    companion object {
        /** Base URL of the app's OSS/CDN files; object keys are appended to it. */
        val OSS: String = ServerSetting.url(BuildConfig.CDN)

        /** Choices of the sex picker: "男" is stored as 1, "女" as 2. */
        val SEX = listOf("男", "女")

        /** Choices of the timetable's course picker. */
        val COURSE = listOf(
            "语文", "数学", "英语", "科学", "道德与法治", "音乐", "美术", "体育", "信息技术",
            "物理", "化学", "生物", "历史", "地理", "书法", "劳动", "班会", "自习"
        )

        /** Intent extra keys of the chat screen. */
        const val CHAT_ACCID = "chat_accid"
        const val CHAT_ACCNAME = "chat_accname"
        const val FRIENDSTIME = "friends_time"

        /** KV key: true once the home guidance has been shown. */
        const val ISFIRSTUSE = "is_first_use"

        /** Set when a location correction was made, so the home screen reloads once. */
        @JvmField
        var correction = false

        fun setCorrection(value: Boolean) {
            correction = value
        }
    }
}
