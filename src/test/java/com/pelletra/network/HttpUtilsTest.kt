/*
 * Checks that a HomeApi call made through HttpUtils' Retrofit client reaches the shared Backend
 * carrying the stored token, fixed device headers and an x-gal-sign header that depends on the
 * request's parameters. KVUtil must hold the token and Backend must know its answer before the
 * calls go out. The three calls use w-1, w-2 and w-1 again, so the signatures can be compared for
 * changed and for repeated parameters.
 */
package com.pelletra.network

import com.pelletra.common.utils.KVUtil
import com.pelletra.home.api.HomeApi
import com.pelletra.network.net.HttpUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.Backend

/** A request of the app's own Retrofit API through HttpUtils reaches the backend stand-in signed by HeaderInterceptor. */
@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {

    @Test
    fun requestCarriesTheInterceptorHeadersAndASignatureOfItsParameters() {
        // Backend.shared is one object for all tests, and requestsTo is read by position below, so
        // the test resets it first.
        val backend = Backend.shared.apply { reset() }
        val app = RuntimeEnvironment.getApplication()
        // KVUtil must be initialized before put, and the token stored before any request is made,
        // so that the header read below is "token-1".
        KVUtil.init(app)
        KVUtil.put("token", "token-1")
        // HttpUtils is initialized with the application before create builds the API from it.
        HttpUtils.init(app)
        backend.answer("watch/common/bind/status", """{"bindStatus":1}""")
        val api = HttpUtils.create(HomeApi::class.java)

        val reply = runBlocking { api.getBindStatus("w-1") }
        // Only the query value changes from the first call (w-1 to w-2), so a different signature
        // can only come from the parameters.
        runBlocking { api.getBindStatus("w-2") }
        // Repeats the first call's parameters; the equal signature below shows no per-call value
        // such as a time enters it between these calls.
        runBlocking { api.getBindStatus("w-1") }

        assertEquals(0, reply.code)
        assertEquals(1, reply.data!!.bindStatus)
        val (first, second, third) = backend.requestsTo("watch/common/bind/status")
        assertEquals("w-1", first.query["waAcctId"])
        assertEquals("token-1", first.headers["token"])
        assertEquals("1", first.headers["deviceType"])
        assertEquals("3.2.3", first.headers["versionName"])
        assertNotEquals(first.headers["x-gal-sign"], second.headers["x-gal-sign"])
        assertEquals(first.headers["x-gal-sign"], third.headers["x-gal-sign"])
    }
}
