/*
 * Wraps a list of Broad items in one immutable data holder.
 */
package com.pelletra.baselib.entity

data class BroadList(val list: List<Broad>)
