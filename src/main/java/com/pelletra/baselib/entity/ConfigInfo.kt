/*
 * Holds two parallel groups of nullable settings, one for watch and one for phone: code rate,
 * frame rate, resolution and its text form, local mirroring and rotation angle.
 */
package com.pelletra.baselib.entity

data class ConfigInfo(
    val watchTypeId: String?,
    val watchCodeRate: String?,
    val watchFrameRate: String?,
    val watchResolutionRadio: String?,
    val watchResolutionRadioStr: String?,
    val watchLocalMirror: Int?,
    val watchRotateAngle: String?,
    val phoneCodeRate: String?,
    val phoneFrameRate: String?,
    val phoneResolutionRadio: String?,
    val phoneResolutionRadioStr: String?,
    val phoneLocalMirror: String?,
    val phoneRotateAngle: String?
)
