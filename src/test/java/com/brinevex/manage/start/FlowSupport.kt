package com.brinevex.manage.start

import android.content.Intent
import com.brinevex.manage.advance
import com.brinevex.manage.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Like waitUntil, but moves the main looper's clock on 100 ms each round. */
fun waitAdvancing(millis: Long = 5000, what: String = "condition", done: () -> Boolean) =
    waitUntil(millis, what) { advance(100); done() }

/** The next activity the app started whose class is [cls] (skipping others), waiting for it. */
fun startedActivity(cls: Class<*>, millis: Long = 5000): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitAdvancing(millis, "start of ${cls.simpleName}") {
        while (found == null) {
            val next = app.nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found!!
}

/** True when the app started no activity of class [cls] (drains the started list). */
fun noneStarted(cls: Class<*>): Boolean {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
        val next = app.nextStartedActivity ?: return true
        if (next.component?.className == cls.name) return false
    }
}
