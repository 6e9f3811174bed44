package com.pelletra.common.utils

import android.text.InputFilter
import android.text.Spanned

/** Accepts an edit only if the whole text stays an integer in [min]..[max] (or becomes empty). */
class InputFilterMinMax(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The whole text as it would be after this edit.
        val text = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (text.isEmpty()) return null
        // Returning "" rejects the edit and null accepts it; e.g. with max 59, typing "0" after
        // "6" makes "60", which is rejected.
        val value = text.toIntOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
