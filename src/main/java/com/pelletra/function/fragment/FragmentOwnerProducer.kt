/*
 * Wraps a fragment as a producer that always returns that same fragment.
 */
package com.pelletra.function.fragment

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
