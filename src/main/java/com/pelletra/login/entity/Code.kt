package com.pelletra.login.entity

/** Reply of the family-SMS check. */
data class Code(val code: String?)
