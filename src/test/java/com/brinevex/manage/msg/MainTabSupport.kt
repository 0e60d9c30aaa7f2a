package com.brinevex.manage.msg

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.brinevex.manage.R
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.freshAppConfig
import com.flyco.tablayout.CommonTabLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test helpers shared by the Discovery, Messages and Mine tab tests. */

/**
 * Leaves the seed parent u-1001 signed in, as a login does (token and user id in AppConfig's preferences).
 * AppConfig keeps the preferences it resolved first for the whole JVM, so it is pointed at this test's.
 */
fun signInSeedParent() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    prefs.edit().clear().putString("token", "token-parent-1001").putString("userid", "u-1001").commit()
    freshAppConfig()
}

/** Runs the main looper, moving its clock on (animations, delayed posts), until [done] holds. */
fun waitFor(millis: Long = 8000, what: String = "condition", done: () -> Boolean) {
    repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Runs the main looper for [millis] of its clock (and as long in real time, for the server's answers). */
fun settle(millis: Long = 300) {
    repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** MainActivity as the app starts it for a signed-in parent, once Home has loaded the children. */
fun startMain(intent: Intent? = null, children: Boolean = true): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    if (children) waitFor(what = "the children") { mainModel(controller.get()).childrenInfoMap.isNotEmpty() }
    else settle(1000)
    return controller
}

fun mainModel(activity: MainActivity): MainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)

/** Taps the bottom bar's tab [index] (0 Home, 1 Discovery, 2 Messages, 3 Mine). */
fun clickTab(activity: MainActivity, index: Int) {
    val bar = activity.findViewById<CommonTabLayout>(R.id.main_bottom_bar)
    (bar.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    settle(100)
}

/** The next activity the app started (ARouter's go), waiting for it. */
fun nextStarted(): Intent {
    var intent: Intent? = null
    waitFor(what = "a started activity") {
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent != null
    }
    return intent!!
}

/** Drops every activity started so far from Robolectric's record. */
fun clearStarted() {
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
}
