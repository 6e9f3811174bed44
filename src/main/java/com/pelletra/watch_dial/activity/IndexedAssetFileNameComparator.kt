package com.pelletra.watch_dial.activity

/** 按数字序号（Pair.first）升序排序 */
private class IndexedAssetFileNameComparator<T> : Comparator<Pair<Int, T>> {
    /**
     * Only the index is compared; equal indices compare as equal whatever the second value.
     */
    override fun compare(a: Pair<Int, T>, b: Pair<Int, T>): Int = a.first.compareTo(b.first)
}
