/*
 * Tests the Mine tab of MainActivity against a StubApiServer: the parent's profile, the children
 * list with its prompts and red dots, the banner, and the menu items that start web pages. setUp
 * signs the seed parent in and resets the HandleStudent database helper and
 * CounterRedPoint.redPoint. openMine then starts a new MainActivity, clears the intents started so
 * far, switches to tab 3 and waits for the parent's name. A tapped prompt hides a child's dot for
 * the day through the date stored in that child's HandleStudent record. The second test moves that
 * date into the past to see the dot return.
 */
package com.brinevex.manage.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.db.HandleStudent
import com.brinevex.manage.msg.clearStarted
import com.brinevex.manage.msg.clickTab
import com.brinevex.manage.msg.nextStarted
import com.brinevex.manage.msg.settle
import com.brinevex.manage.msg.signInSeedParent
import com.brinevex.manage.msg.startMain
import com.brinevex.manage.msg.waitFor
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.stub.server.StubState
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.main.fragment.mine.viewholder.CounterRedPoint
import com.brinevex.manage.utils.AppConfig
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Job 11: the Mine tab, its children with their daily red dots, and its menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MineTabTest {
    private val server = StubApiServer()
    /**
     * The current MainActivity's controller, so openMine and tearDown can pause, stop and destroy
     * it; null before the first openMine.
     */
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        signInSeedParent()
        // The app keeps its database helper and red-dot flag for the process; each test is a new install.
        HandleStudent::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
        // The red-dot flag is static and would otherwise carry over from the previous test.
        CounterRedPoint.redPoint = false
    }

    @After
    fun tearDown() {
        main?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    private fun openMine(children: Boolean = true): MainActivity {
        // The earlier activity is torn down first, so only one MainActivity is alive at a time.
        main?.pause()?.stop()?.destroy()
        main = startMain(children = children)
        // Drops intents fired while starting up, so nextStarted returns what a later click
        // started.
        clearStarted()
        return main!!.get().also {
            // Index 3 of the bottom tabs is Mine.
            clickTab(it, 3)
            waitFor(what = "the parent's name") { it.findViewById<TextView>(R.id.mine_parent_name).text.isNotEmpty() }
        }
    }

    /** The child's row, once bound. */
    private fun childRow(activity: MainActivity, name: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.mine_child_list)
        var row: View? = null
        // waitFor reruns the lambda until it returns true, so row ends up holding the match from
        // the passing run.
        waitFor(what = "$name's row") {
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.mine_child_name).text == name }
            row != null
        }
        return row!!
    }

    private fun prompt(row: View) = row.findViewById<TextView>(R.id.tv_student_vip_time)

    private fun dotShown(row: View) = row.findViewById<View>(R.id.iv_red_point).visibility == View.VISIBLE

    private fun bottomDotShown(activity: MainActivity) =
        activity.findViewById<View>(R.id.iv_bottom_red_point).visibility == View.VISIBLE

    @Test
    fun mineTabShowsParentChildrenWithPromptsBannerAndMenuPages() {
        val activity = openMine()
        // Profile fields from the stub are shown and also written into AppConfig.
        assertEquals("李妈妈", activity.findViewById<TextView>(R.id.mine_parent_name).text.toString())
        assertEquals("https://img.example/avatar/parent-1001.png", AppConfig.parentAvatar)
        assertEquals("1", AppConfig.parentSex)

        val ming = childRow(activity, "小明")
        assertEquals("HUAWEI Mate 40", ming.findViewById<TextView>(R.id.tv_phone_name).text.toString())
        // The first child, with a bound device and active VIP, has an empty prompt and no dot.
        assertEquals("", prompt(ming).text.toString())
        assertTrue("no prompt, no dot", !dotShown(ming))
        val hong = childRow(activity, "小红")
        // The unbound child gets a prompt and a dot, and the bottom tab's dot is lit as well.
        assertEquals("未绑定设备", prompt(hong).text.toString())
        assertTrue(dotShown(hong))
        assertTrue(bottomDotShown(activity))

        val banner = activity.findViewById<Banner<*, *>>(R.id.mine_banner)
        // The banner is awaited until it is visible with one item.
        waitFor(what = "the Mine banner") { banner.visibility == View.VISIBLE && banner.realCount == 1 }

        ming.performClick()
        // A row tap opens studentDetail; the order item opens the order list with the parent id as
        // extra.
        assertEquals("studentDetail", nextStarted().getStringExtra("url"))
        activity.findViewById<View>(R.id.mine_menu_order).performClick()
        val order = nextStarted()
        assertEquals("myOrderList?hideH5TitleBar=true", order.getStringExtra("url"))
        assertEquals("parentId=u-1001", order.getStringExtra("extra"))

        activity.findViewById<View>(R.id.mine_clear_cache).performClick()
        // settle(100) lets the progress HUD appear before it is checked; the test then waits for
        // it to close.
        settle(100)
        assertTrue("the progress HUD shows", shownDialog() != null)
        waitFor(what = "the cache cleared") { shownDialog() == null }
        assertEquals("缓存清除完毕！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappedPromptHidesItsDotForTheDayAndTheDotReturnsTheNextDay() {
        synchronized(server.state) {
            // A VIP that ended three days ago gives s-2001 an expired prompt and a dot.
            server.state.child("s-2001")!!.vipEndTime = StubState.format(Date(System.currentTimeMillis() - 3 * StubState.DAY))
        }
        var activity = openMine()
        val ming = childRow(activity, "小明")
        val hong = childRow(activity, "小红")
        assertEquals("VIP已过期", prompt(ming).text.toString())
        assertTrue(dotShown(ming) && dotShown(hong) && bottomDotShown(activity))

        // Each prompt opens its own page with the child's id, and tapping it hides that child's
        // dot.
        prompt(ming).performClick()
        assertEquals("studentId=s-2001", nextStarted().getStringExtra("extra"))
        prompt(hong).performClick()
        val bind = nextStarted()
        assertEquals("care/BannerBind", bind.getStringExtra("url"))
        assertEquals("studentId=s-2002", bind.getStringExtra("extra"))
        assertTrue(!dotShown(ming) && !dotShown(hong))

        // Reopening on the same day keeps both dots hidden, and the bottom dot turns off once the
        // tab rechecks.
        activity = openMine()
        assertTrue("same day: hidden", !dotShown(childRow(activity, "小明")) && !dotShown(childRow(activity, "小红")))
        waitFor(what = "the bottom dot off") { !bottomDotShown(activity) }

        val app = RuntimeEnvironment.getApplication()
        // Moving each child's stored click date to a past day makes the app treat the earlier tap
        // as from another day.
        listOf("s-2001", "s-2002").forEach { id ->
            HandleStudent.getStudentInfo(app, id)!!.apply {
                bind_device_click_date = "2000-01-01"
                HandleStudent.insertStudentInfo(app, this)
            }
        }
        // Pausing and resuming the same activity must bring the dots back on rows already shown,
        // with no new list.
        main!!.pause().resume()
        settle()
        assertTrue("next day, same rows: back", dotShown(childRow(activity, "小明")) && dotShown(childRow(activity, "小红")))
        activity = openMine()
        assertTrue("next day: back", dotShown(childRow(activity, "小明")) && dotShown(childRow(activity, "小红")))
        assertTrue(bottomDotShown(activity))
        // After the day change, the stored bind_device_click of s-2002 is back to 0.
        assertEquals(0, HandleStudent.getStudentInfo(app, "s-2002")!!.bind_device_click)
    }

    @Test
    fun noChildrenShowsTheAddChildItemAndNoDot() {
        // With every child of u-1001 removed from the stub, Mine shows its add-child item instead
        // of the list.
        synchronized(server.state) { server.state.children.removeAll { it.parentId == "u-1001" } }
        val activity = openMine(children = false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mine_child_list).visibility)
        val add = activity.findViewById<View>(R.id.fl_no_child_item)
        assertEquals(View.VISIBLE, add.visibility)
        assertTrue(!bottomDotShown(activity))
        // The add-child item opens the addChild page.
        add.performClick()
        assertEquals("addChild", nextStarted().getStringExtra("url"))
    }
}
