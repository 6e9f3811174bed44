/*
 * Wraps a single non-null authInfo string in a data class.
 */
package com.pelletra.login.entity

data class AuthInfo(
    val authInfo: String
)
