/*
 * Update details; every field is nullable, and only versionStr has a default.
 */
package com.pelletra.baselib.entity

data class Version(val versionStr: String? = "1.0.0",val updateUrl:String?, val updateModel: String?,val updateStr: List<String>?,val title:String?) {
}
