/*
 * An InputFilter that keeps an edit only if the whole resulting text parses as an integer from min
 * to max inclusive.
 */
package com.jalvetec.tea.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制输入的数值范围
 */
class InputFilterMinMax(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = (dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)).toIntOrNull()
        // Returning null keeps the typed text and returning an empty string drops it: with a range
        // of 1..100, 100 is kept and 1000 is dropped.
        return if (input != null && input in min..max) null else ""
    }
}
