/*
 * Groups access credentials (security token, key id and secret) with endpoint, bucket, region,
 * folder, callback URL, expiration and request id, all as non-null strings.
 */
package com.pelletra.baselib.entity

data class Oss(
    val requestId: String,
    val securityToken: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val endpoint: String,
    val expiration: String,
    val folder: String,
    val callBackUrl: String,
    val bucket: String,
    val region: String
)
