/*
 * Wraps one Fragment as a no-argument function that returns that same instance on every call.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import androidx.fragment.app.Fragment

class FragmentProvider(private val thisViewModel: Fragment) :
    () -> Fragment {
    override fun invoke(): Fragment {
        return thisViewModel
    }
}
