package com.pelletra.watch

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelletra.watch.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): launches the launcher activity against the backend stand-in, follows where it goes,
 * prints the visible screen and writes a PNG. `-Dlogged.in=true` (or `false`) starts as a returning user signed in
 * (or out); `-Dbackend.data=FILE`
 * gives the backend's data; `-Dscreenshot=FILE` names the PNG. Surefire's default includes skip it; run it with
 * `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        Starts.backend()
        val loggedIn = System.getProperty("logged.in")
        // Without the property no returning-user state is stored, so the first-start screen is the
        // one captured.
        if (loggedIn != null) Starts.returningUser(loggedIn = loggedIn == "true")
        var activity: Activity = Starts.launch(SplashActivity::class.java)
        // a returning user's splash moves on after its wait
        if (loggedIn != null) {
            // 4000 ms of looper time covers the splash's wait before it navigates.
            Starts.idle(4000)
            activity = Starts.follow()
        }
        val root = activity.window.decorView
        println("=== screen of ${activity.javaClass.name} (${root.width}x${root.height} px)")
        dump(root, 0)
        // A dismissed dialog stays the latest one, so only a dialog still showing is printed and
        // drawn.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.let { println("=== dialog"); dump(it.window!!.decorView, 0) }

        val out = File(System.getProperty("screenshot", "target/screen.png")).absoluteFile
        // The qualifiers give 360dp × 640dp at xhdpi (2×), so the bitmap is 720 × 1280 px; a
        // zero-sized view would make createBitmap throw.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        out.parentFile?.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: $out (${out.length()} bytes)")
    }

    private fun dump(v: View, depth: Int) {
        // A hidden view is skipped together with all of its children.
        if (v.visibility != View.VISIBLE) return
        // Ids made at runtime have no resource entry name and getResourceEntryName throws, so
        // those print without an id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.toString()
        // Views with neither id nor text are not printed, but their children still are, indented
        // by their full depth.
        if (text != null || id != null) {
            println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
