/*
 * Separates round dials, which the preview clips to a circle, from square ones.
 */
package com.pelletra.lib.diy_dial.builder

// 表盘形状
enum class DialShape {
    ROUND, SQUARE
}
