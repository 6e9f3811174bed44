/*
 * Holds one watch's upgrade record, where every field is nullable and defaults to null, and turns
 * its raw status codes into Boolean flags.
 */
package com.pelletra.function.entity

/**
 * hasNewVersion needs a non-blank upgradeVersion, a versionId that is neither null nor 0, and an
 * upgradeVersion unlike currentVersion. For example, "1.0" to "1.1" with versionId 5 gives true.
 * wifiOnly is also true when the policy is null.
 */
data class WatchUpgradeInfo(
    val autoUpgradeStatus: Int? = null,
    val autoUpgradePolice: Int? = null,
    val upgradeType: Int? = null,
    val upgradeStatus: Int? = null,
    val iconUrl: String? = null,
    val name: String? = null,
    val currentVersion: String? = null,
    val upgradeVersion: String? = null,
    val versionId: Int? = null,
    val fileUrl: String? = null,
    val fileSize: Long? = null,
    val upgradeInfo: String? = null,
    val showUpgradeTip: Int? = null,
) {
    /** 存在可升级版本 */
    val hasNewVersion: Boolean
        get() = !upgradeVersion.isNullOrBlank() && (versionId != null && versionId != 0) &&
                upgradeVersion != currentVersion

    /** 自动更新开启状态（1 开） */
    val autoUpgradeOn: Boolean
        get() = autoUpgradeStatus == 1

    /** 升级政策：非 2 即仅WiFi */
    val wifiOnly: Boolean
        get() = autoUpgradePolice != 2

    /** 升级失败 */
    val isUpgradeFailed: Boolean
        get() = upgradeStatus == 4

    /** 等待升级 */
    val isUpgradePending: Boolean
        get() = upgradeStatus == 1
}
