/*
 * Wraps a nullable list of ClassBean entries.
 */
package com.pelletra.watch_dial.entity

data class ThemeClassBean(val list: List<ClassBean>?)
