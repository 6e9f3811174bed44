/*
 * Wraps the SearchListBean groups; the list may be null as well as empty.
 */
package com.pelletra.watch_dial.entity

data class SearchResultBean(var list: List<SearchListBean>?)
