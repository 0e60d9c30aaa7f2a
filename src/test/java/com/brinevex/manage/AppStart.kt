package com.brinevex.manage

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.brinevex.manage.stub.server.StubApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the stand-in API server, then the app as Android starts it (its manifest's launcher
 * activity, in Robolectric) until its first resting screen; prints the texts shown and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = StubApiServer()
        println("stand-in API server: ${server.start()}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        waitUntil(10000, "the first resting screen") { shownDialog() != null }
        println("screen: ${activity.javaClass.simpleName}")
        (texts(activity.window.decorView) + texts(shownDialog()?.window?.decorView)).forEach { println("  $it") }
        println("screenshot: ${screenshot(activity, "start")}")
        server.shutdown()
    }
}
