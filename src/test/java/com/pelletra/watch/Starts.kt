package com.pelletra.watch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelletra.common.utils.KVUtil
import com.permissionx.guolindev.request.PermissionBuilder
import com.pelletra.network.net.HttpUtils
import com.therouter.TheRouter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Backend
import standin.ChatServer
import java.io.File
import java.time.Duration

/** Starting the app as the launcher does, against the backend stand-in, and following where it navigates. */
object Starts {
    /**
     * The backend with the run's data (the JSON file of system property "backend.data", else the start data), and
     * the chat stand-in, which the setting also names.
     */
    fun backend(): Backend = Backend.shared.apply {
        // The flag is static and outlives a test, so it is cleared before each start.
        noPermissionRequestInFlight()
        reset()
        load(File(System.getProperty("backend.data", "src/test/resources/start/backend.json")))
        // The chat server's port is published as "watch.server" before any activity is launched.
        System.setProperty("watch.server", setting(ChatServer.shared.port))
    }

    /**
     * PermissionX drops a request while an earlier one is in flight (a static flag); on a device the system always
     * answers, but Robolectric leaves a request that an earlier test did not answer open for good.
     */
    private fun noPermissionRequestInFlight() {
        // The field is static, hence the null receiver; if the library renames it, this throws
        // NoSuchFieldException.
        PermissionBuilder::class.java.getDeclaredField("inRequestFlow").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * The stored state of a user who agreed to the privacy terms, saw the guide and, if [loggedIn], signed in; the
     * Application, created before it was stored, starts what it starts for such a user.
     */
    fun returningUser(loggedIn: Boolean) {
        // The check comes before the put: once "Privacy" is stored, startAgreed is not run a
        // second time in the same process.
        if (!KVUtil.getBoolean("Privacy")) (RuntimeEnvironment.getApplication() as BaseApp).startAgreed()
        KVUtil.put("Privacy", true)
        KVUtil.put("is_guide", true)
        KVUtil.put("is_login", loggedIn)
        if (loggedIn) {
            KVUtil.put("token", "token-1")
            KVUtil.put("userId", "10001")
            KVUtil.put("tel", "13800000000")
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets its
     * first requests and posts run.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()
            .also { idle() }

    /** Lets queued work and the backend's answers arrive (route table, HTTP replies, delayed navigation). */
    fun idle(millis: Long = 0) {
        // One deadline: at most 5 s waiting for the route table, and up to 5 s more for HTTP calls
        // still in flight.
        val until = System.currentTimeMillis() + 5000
        // The route table loads off the main thread; "app/main" being known shows it is in place.
        while (!TheRouter.isRouterPath("app/main") && System.currentTimeMillis() < until) Thread.sleep(20)
        // Ten rounds of 30 ms give background threads about 300 ms to post their results.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
        // a slow machine: the answers still on their way from the backend arrive too
        while (httpCallsInFlight() > 0 && System.currentTimeMillis() < until + 5000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // idleFor moves the looper clock on, running posts delayed up to that time without waiting
        // in real time.
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // Runs what the delayed work itself posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's HTTP calls (HttpUtils' client) that have not been answered yet. */
    private fun httpCallsInFlight(): Int = runCatching {
        // A `by lazy` property is kept in the field "retrofit$delegate"; if that name or the
        // client type changes, runCatching reports 0 calls.
        val retrofit = HttpUtils::class.java.getDeclaredField("retrofit\$delegate").apply { isAccessible = true }
            .get(HttpUtils) as Lazy<*>
        // An uninitialised Lazy counts as no calls, so checking never creates the client.
        if (!retrofit.isInitialized()) 0 else ((retrofit.value as Retrofit).callFactory() as OkHttpClient).dispatcher.runningCallsCount()
    }.getOrDefault(0)

    /** The activity the app started last, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Starts the activity the app started last, with its intent. */
    @Suppress("UNCHECKED_CAST")
    fun follow(): Activity {
        val intent = nextStarted() ?: error("no activity was started")
        // The intent is passed on so its extras reach the started activity.
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Lets the main looper run until [condition] holds; fails after 8 s, naming [what]. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 8000
        while (!condition()) {
            // Throws IllegalStateException with [what] once 8 s have passed without [condition]
            // holding.
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Every TextView (buttons and fields too) under [root]. */
    fun texts(root: View): List<TextView> = when (root) {
        is TextView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether [activity] holds a TextView showing [text]. */
    fun shown(activity: Activity, text: String) = texts(activity.window.decorView).any { it.text.toString() == text }

    /** The first shown TextView under this view whose text is [text], or null. */
    fun View.withText(text: String): View? {
        // isShown also requires every parent to be visible.
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }
}
