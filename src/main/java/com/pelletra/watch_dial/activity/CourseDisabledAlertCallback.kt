package com.pelletra.watch_dial.activity

/**
 * Ignores the flag it receives, so the alert result changes nothing.
 */
private val CourseDisabledAlertCallback: (Boolean) -> Unit = {}
