/*
 * Sealed root for media descriptions, so only classes in the same package and module can extend
 * it.
 */
package com.pelletra.lib.diy_dial.model

sealed class MediaInfo
