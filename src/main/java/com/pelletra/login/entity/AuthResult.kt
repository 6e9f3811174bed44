package com.pelletra.login.entity

/**
 * The result map of Alipay's AuthTask.authV2: "resultStatus", "memo" and "result", where result is
 * `k="v"&k2="v2"...`; [removeBrackets] strips the quotes around each value.
 */
class AuthResult(rawResult: Map<String?, String?>, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult["resultStatus"]
    val memo: String? = rawResult["memo"]
    val result: String? = rawResult["result"]
    val resultCode: String
    val authCode: String

    init {
        val fields = result.orEmpty().split("&").associate {
            val value = it.substringAfter("=", "")
            it.substringBefore("=") to if (removeBrackets) value.removeSurrounding("\"") else value
        }
        resultCode = fields["result_code"] ?: ""
        authCode = fields["auth_code"] ?: ""
    }
}
