/*
 * Checks BaseActivity's creation sequence by recording, in order, each hook OrderedActivity
 * overrides plus the injection call. It then checks that the retry button of the error state calls
 * start().
 */
package com.pelletra.baselib

import android.view.View
import com.pelletra.baselib.ui.MultipleStatusView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class OrderedActivity : BaseActivity() {
    val calls = mutableListOf<String>()

    override fun layoutId(): Int = R.layout.empty_view.also { calls += "layout" }
    override fun initView() {
        calls += "initView"
        // This status view is created and set as the content here, and it is the one the test
        // later reads back through getMLayoutStatusView().
        mLayoutStatusView = MultipleStatusView(this).also { setContentView(it) }
    }
    override fun initData() { calls += "initData" }
    override fun observe() { calls += "observe" }
    override fun initTitle() { calls += "initTitle" }
    override fun start() { calls += "start" }
}

/** What TheRouter's injection runs for OrderedActivity (the shape of the app's APT output). */
object OrderedActivity__TheRouter__Autowired {
    @JvmStatic
    fun autowiredInject(target: Any) {
        (target as OrderedActivity).calls += "inject"
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun createRunsTheStepsInOrderAndTheStatusViewRetryCallsStart() {
        val activity = Robolectric.buildActivity(OrderedActivity::class.java).setup().get()
        // start is absent from the list, so setup() must go through creation without calling it;
        // only the retry click below adds it.
        assertEquals(listOf("layout", "inject", "initView", "initData", "observe", "initTitle"), activity.calls)

        val status = activity.getMLayoutStatusView()!!
        status.showError()
        status.findViewById<View>(R.id.error_retry_view).performClick()
        assertEquals("start", activity.calls.last())
    }
}
