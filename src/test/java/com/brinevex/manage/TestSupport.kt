package com.brinevex.manage

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import android.preference.PreferenceManager
import com.brinevex.manage.utils.AppConfig
import org.robolectric.RuntimeEnvironment

/** Runs the main looper (where OkHttp's answers are posted) until [done] holds, or fails after [millis]. */
fun waitUntil(millis: Long = 5000, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Activities a test built; [destroyAll] ends them in @After. */
class Screens {
    private val built = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { built.add(it) }.setup().get()

    fun destroyAll() {
        built.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        built.clear()
    }
}

/** Runs the main looper with its clock moved on by [millis] (for the app's postDelayed and delay()). */
fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * AppConfig keeps the SharedPreferences of the first Application it saw (a lazy in an object), and
 * Robolectric makes a new Application per test in the same JVM: point it at this test's store.
 */
fun freshAppConfig() {
    val lazy = AppConfig::class.java.getDeclaredField("preferences\$delegate").apply { isAccessible = true }.get(null)
    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        .set(lazy, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
}

/** The texts of the visible TextViews under [view], in layout order. */
fun texts(view: View?): List<String> = when {
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The dialog shown last, if it is still showing. */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Draws the activity and, centred over it, the dialog shown last; writes a PNG and returns its file. */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    root.draw(canvas)
    shownDialog()?.window?.decorView?.let { dialog ->
        canvas.save()
        canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
        dialog.draw(canvas)
        canvas.restore()
    }
    val file = File("target/screenshots/$name.png").absoluteFile.apply { parentFile!!.mkdirs() }
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
