package com.pelletra.watch_dial.activity

/** 空回调 */
private val NoOpCallback: () -> Unit = {}
