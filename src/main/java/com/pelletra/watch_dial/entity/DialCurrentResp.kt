/*
 * Holds the current dial's status as one integer, compared against the companion constants; built
 * without a status, it reads as STATUS_PENDING (0).
 */
package com.pelletra.watch_dial.entity

data class DialCurrentResp(
    val status: Int = 0
) {
    companion object {
        /** 等待中 */
        const val STATUS_PENDING = 0

        /** 传输中 */
        const val STATUS_TRANSFERRING = 1

        /** 安装中 */
        const val STATUS_INSTALLING = 2

        /** 完成同步 */
        const val STATUS_SYNCED = 3

        /** 超时 */
        const val STATUS_TIMEOUT = 4
    }
}
