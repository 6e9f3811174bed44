/*
 * Gives a RecyclerView edge effects that never draw, so no overscroll glow appears; the direction
 * is ignored and each call makes a new instance.
 */
package com.pelletra.baselib

import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class NoEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        return object : EdgeEffect(view.context) {
            override fun draw(canvas: Canvas): Boolean {
                // Disable the edge effect by returning false
                return false
            }
        }
    }
}
