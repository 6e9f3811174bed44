package com.pelletra.baselib.uitls

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object AppMarketHelper {

    /**
     * 优先无弹窗跳商店“可评分”的详情页；
     * 若厂商/机型无法直达评分区，则退化到详情页，再退化到通用 market://；
     * 都不可用则返回 false（不降级到 WebView）。
     */
    fun goToReview(context: Context, packageName: String = context.packageName): Boolean {
        // On a VIVO device, for example, this gives two review links, one detail link and the
        // generic link, four tries in all.
        val candidates = reviewCandidates(packageName) + detailCandidates(packageName) + genericCandidates(packageName)
        return tryLaunch(context, candidates)
    }

    // --- 策略生成 ---

    private fun reviewCandidates(pkg: String): List<Candidate> = when (vendor()) {
        // This vendor has no review link, so its list starts with the detail link.
        Vendor.HUAWEI -> emptyList()
        Vendor.OPPO -> listOf(
            // OPPO 评论页（oaps 家族），不同商店包名挨个试
            Candidate("oaps://mk/developer/comment?pkg=$pkg", "com.heytap.market"),
            Candidate("oaps://mk/developer/comment?pkg=$pkg", "com.oppo.market"),
            // 评论短链形式
            Candidate("oppomarket://details/comment?packagename=$pkg", "com.heytap.market"),
            Candidate("oppomarket://details/comment?packagename=$pkg", "com.oppo.market")
        )
        Vendor.VIVO -> listOf(
            // vivo 软件商店详情（评论 tab）
            Candidate("market://details?id=$pkg&th_name=need_comment", ""),
            Candidate("vivomarket://details/comment?id=$pkg", "")
        )
        Vendor.HONOR -> listOf(
            // 荣耀：直达评论页
            Candidate("market://comment?id=$pkg", "com.hihonor.appmarket"),
            // deeplink 形式
            Candidate("honormarket://details/comment?packageName=$pkg", "com.hihonor.appmarket")
        )
        Vendor.OTHER -> emptyList()
    }

    private fun detailCandidates(pkg: String): List<Candidate> = when (vendor()) {
        Vendor.HUAWEI -> listOf(
            Candidate("appmarket://details?id=$pkg", "")
        )
        Vendor.OPPO -> listOf(
            Candidate("oppomarket://details?packagename=$pkg", "com.heytap.market"),
            Candidate("oppomarket://details?packagename=$pkg", "com.oppo.market")
        )
        Vendor.VIVO -> listOf(
            Candidate("vivomarket://details?id=$pkg", "")
        )
        Vendor.HONOR -> listOf(
            Candidate("honormarket://details?id=$pkg", "com.hihonor.appmarket")
        )
        Vendor.OTHER -> emptyList()
    }

    // 通用的 market:// 兜底，不指定商店包名
    private fun genericCandidates(pkg: String): List<Candidate> = listOf(
        Candidate("market://details?id=$pkg", null)
    )

    // --- 执行与识别 ---

    private fun tryLaunch(context: Context, candidates: List<Candidate>): Boolean {
        for (c in candidates) {
            if (launch(context, c)) return true
        }
        return false
    }

    /**
     * Success only means startActivity did not throw. Any Throwable, such as no activity matching
     * the URI and package, returns false, so the next candidate is tried.
     */
    private fun launch(context: Context, candidate: Candidate): Boolean = try {
        val uri = Uri.parse(candidate.uri)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK lets the activity start from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A null pkg lets any app that handles the URI open it; otherwise the intent is
            // limited to that package.
            candidate.pkg?.let { setPackage(it) }
        }
        context.startActivity(intent)
        true
    } catch (_: Throwable) {
        false
    }

    private fun vendor(): Vendor {
        // Null becomes empty and both values are upper-cased, so the comparisons below ignore
        // case.
        val man = Build.MANUFACTURER?.uppercase() ?: ""
        val brand = Build.BRAND?.uppercase() ?: ""
        return when {
            // 按厂商/品牌判断
            man == "VIVO" || brand == "VIVO" -> Vendor.VIVO
            // A REALME brand also counts as OPPO and gets the OPPO links.
            man == "OPPO" || brand == "OPPO" || brand == "REALME" -> Vendor.OPPO
            man == "HONOR" || brand == "HONOR" -> Vendor.HONOR
            man == "" || brand == "" -> Vendor.HUAWEI
            else -> Vendor.OTHER
        }
    }

    private enum class Vendor { VIVO, OPPO, HONOR, HUAWEI, OTHER }

    private data class Candidate(val uri: String, val pkg: String?)
}
