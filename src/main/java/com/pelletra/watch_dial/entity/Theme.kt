/*
 * Holds one theme's id, name and icon path, which ThemeAdapter displays.
 */
package com.pelletra.watch_dial.entity

data class Theme(val themeId: String, val themeName: String, val themeIconUrl: String)
