/*
 * One show entry, whose name and icon path ThemeIndexAdapter displays.
 */
package com.pelletra.watch_dial.entity

data class ThemeActivitys(val classShowId: String, val themeName: String, val showIconUrl: String)
