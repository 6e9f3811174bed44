/*
 * Wraps a list of Search results in one object.
 */
package com.pelletra.wechat.entity

data class SearchList(val list: List<Search>)
