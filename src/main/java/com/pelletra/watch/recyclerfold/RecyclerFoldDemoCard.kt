/*
 * Holds one demo card's texts, tint color and height in dp, as read by the adapter.
 */
package com.pelletra.watch.recyclerfold

data class RecyclerFoldDemoCard(
    val tag: String,
    val title: String,
    val body: String,
    val accentColor: Int,
    val heightDp: Int
)
