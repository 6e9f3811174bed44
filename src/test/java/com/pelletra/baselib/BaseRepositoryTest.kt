/*
 * Runs HelpRepository.getHelpInfo against a scripted Backend and checks how dealResp turns each
 * answer into response states on a RespStateData, EventBus posts and toasts. setUp resets the
 * backend and initialises KVUtil and HttpUtils before HttpUtils.create builds the API. Each test's
 * Events subscriber is unregistered afterwards, so the default bus keeps none from earlier tests.
 */
package com.pelletra.baselib

import com.pelletra.baselib.entity.BaseResponse.ResponseState
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.api.HelpApi
import com.pelletra.me.entity.Info
import com.pelletra.me.repository.HelpRepository
import com.pelletra.network.net.HttpUtils
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.Backend

/** BaseRepository.dealResp through one of the app's repositories against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {
    class Events {
        val posted = mutableListOf<String>()
        @Subscribe
        fun on(event: String) { posted += event }
    }

    private val backend = Backend.shared
    private val events = Events()
    private val states = mutableListOf<ResponseState?>()
    /**
     * observeForever needs no lifecycle owner, so every emitted state is appended in order; JUnit
     * builds a fresh instance per test, so the list starts empty each time.
     */
    private val data = RespStateData<Info>().apply { observeForever { states += it.responseState } }
    private lateinit var repository: HelpRepository

    @Before
    fun setUp() {
        backend.reset()
        RuntimeEnvironment.getApplication().let { KVUtil.init(it); HttpUtils.init(it) }
        repository = HelpRepository(HttpUtils.create(HelpApi::class.java))
        EventBus.getDefault().register(events)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(events)

    /**
     * runBlocking returns only after the suspend call completes, so the assertions see its final
     * states; the id 7 reaches the server as helpId="7".
     */
    private fun request() = runBlocking { repository.getHelpInfo(7, data) }

    @Test
    fun successCarriesTheData() {
        backend.answer("common/help/info", """{"info":"<p>帮助</p>"}""")
        request()
        assertEquals(listOf(ResponseState.REQUEST_START, ResponseState.REQUEST_SUCCESS), states)
        assertEquals("<p>帮助</p>", data.value!!.data!!.info)
        assertEquals("7", backend.requestsTo("common/help/info").single().query["helpId"])
    }

    @Test
    fun aFailureCodeKeepsTheServersMessageAnd401AsksForLogin() {
        backend.fail("common/help/info", 500, "服务繁忙")
        request()
        // states keeps growing across both requests in this test, so only its last entry is
        // checked.
        assertEquals(ResponseState.REQUEST_FAILED, states.last())
        assertEquals("服务繁忙", data.value!!.msg)
        assertTrue(events.posted.isEmpty())

        backend.fail("common/help/info", 401, "请重新登录")
        request()
        assertEquals(ResponseState.REQUEST_FAILED, states.last())
        assertEquals(listOf("is_login"), events.posted)
    }

    @Test
    fun anExceptionEndsInErrorWithItsMessageShown() {
        // A top-level array where the success case returns an object makes the request end in
        // REQUEST_ERROR, not REQUEST_FAILED.
        backend.answer("common/help/info", "[1,2]")
        request()
        assertEquals(listOf(ResponseState.REQUEST_START, ResponseState.REQUEST_ERROR), states)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }
}
