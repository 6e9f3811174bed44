package com.pelletra.watch_dial.entity

/** A suggested search word. */
data class SearchSuggestBo(val name: String)
