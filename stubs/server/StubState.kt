// Stand-in for the service's API server data (it can't be had here): the state the stand-in server keeps, seeded from seed.json.
package com.brinevex.manage.stub.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * Everything the stand-in server answers from. Property names are the keys of seed.json; a test
 * may read or change any of it (under `synchronized(state)` while the app runs).
 */
class StubState(
    var users: MutableList<User> = mutableListOf(),
    var children: MutableList<Child> = mutableListOf(),
    var devices: MutableList<Device> = mutableListOf(),
    /** WeChat auth code -> openId. */
    var wechatCodes: MutableMap<String, String> = mutableMapOf(),
    var sections: MutableList<Section> = mutableListOf(),
    var articles: MutableList<Article> = mutableListOf(),
    var banners: MutableList<Banner> = mutableListOf(),
    var popups: MutableList<JsonObject> = mutableListOf(),
    var appMenu: MutableList<JsonObject> = mutableListOf(),
    var gxEdu: MutableList<GxEduAccount> = mutableListOf(),
    var appVersion: String = "4.0.7.1",
    var forceUpdate: Boolean = false,
    var appDescription: String = "",
    var apkSize: Int = 4096,
    /** The newest child-phone app. */
    var childAppVersionCode: Int = 1,
    var childAppVersionName: String = "",
    /** How long a scanned device stays pending (queryDeviceBind answers 70001). */
    var bindPendingMillis: Long = 3000,
    /** How long a child-app update runs before getChildVersion reports its end. */
    var childUpdateMillis: Long = 3000,
    /** How many times waitLogin answers -3 before the migration is done. */
    var migrationWaits: Int = 1,
    /** SMS codes issued, by mobile. */
    var sms: MutableMap<String, Sms> = mutableMapOf(),
    /** onecToken -> migration in progress. */
    var migrations: MutableMap<String, Migration> = mutableMapOf(),
    var channelPosts: MutableList<JsonObject> = mutableListOf(),
    var ksEvents: MutableList<JsonObject> = mutableListOf()
) {
    class User(
        var userId: String = "",
        var mobile: String = "",
        var password: String = "",
        var token: String = "",
        var name: String = "",
        var avatar: String = "",
        var sex: String = "",
        var createTime: String = "",
        /** The WeChat openId bound to this user, if any. */
        var openId: String? = null,
        var migrating: Boolean = false,
        /** What useCouponCheckAlert answers next (0: nothing); it answers a non-zero value once. */
        var couponAlert: Int = 0,
        var systemMsg: Message? = null,
        var schoolMsg: Message? = null,
        var pushMsgs: MutableList<Message> = mutableListOf(),
        /** Push client ids the app registered (setPushId). */
        var pushIds: MutableList<String> = mutableListOf(),
        var lng: String? = null,
        var lat: String? = null
    )

    class Message(
        var id: String = "",
        var studentId: String = "",
        var title: String? = null,
        var content: String? = null,
        var msgType: String? = null,
        var createTime: String? = null,
        var name: String? = null,
        var number: Int = 0
    )

    class Child(
        var userId: String = "",
        var parentId: String = "",
        var name: String = "",
        var sex: String = "",
        var birthday: String = "",
        var headImg: String = "",
        var school: String? = null,
        var className: String? = null,
        var createTime: String = "",
        /** The device scanned for this child; bound once that device's pending time is over. */
        var deviceId: String? = null,
        var vipEndTime: String? = null,
        var vipDays: Int? = null,
        var vipType: String = "1",
        var updateAlert: Boolean = false,
        /** Child-app version state 0..4 (0 none, 1 update needed, 2 updating, 3 updated, 4 failed). */
        var versionState: Int = 0,
        var updateStartedAt: Long = 0,
        var versionCode: Int = 1,
        var versionName: String = "",
        var mode: Mode = Mode(),
        var policy: Policy = Policy(),
        var home: Home = Home()
    )

    class Mode(
        var currentStatus: Int = 0,
        var currentPolicyCode: String = "1001",
        var t: String = "Out",
        var tp: JsonArray = JsonArray(),
        var d: JsonArray = JsonArray()
    )

    class Policy(
        var isMemergencyCall: Int = 0,
        var isFamilyCall: Int = 0,
        var isDistance: Int = 0,
        var isLight: Int = 0,
        var isTimeDuration: Int = 0,
        var isNetworkFilter: Int = 0,
        var isWalk: Int = 0,
        var emergencyCall: String = "",
        var updateTime: String = ""
    )

    /** The home-page data of one child; property names are the response's keys. */
    class Home(
        var locationStatus: Int = 1,
        var locationList: MutableList<JsonObject> = mutableListOf(),
        var sos: JsonObject? = null,
        var offlineInfo: JsonObject? = null,
        var enableTrail: Int = 0,
        var newInstall: JsonArray = JsonArray(),
        var battery: String = "",
        var stepCount: String = "",
        var userAppTimeLineList: JsonArray = JsonArray(),
        var appUsing: JsonObject? = null,
        var userAppTimeList: JsonArray = JsonArray()
    )

    class Device(
        var id: String = "",
        var phoneModel: String = "",
        var macAddr: String = "",
        var childId: String? = null,
        /** Time (ms) from which the bind counts as done. */
        var readyAt: Long = 0
    )

    class Section(
        var id: String = "",
        var name: String = "",
        var sort: Int = 0,
        /** Articles made for this section when the seed is loaded. */
        var articleCount: Int = 0,
        var icon: String = "",
        var source: String = ""
    )

    class Article(
        var id: String = "",
        var sectionId: String = "",
        var title: String = "",
        var icon1: String = "",
        var content: String = "",
        var sort: Int = 0,
        var source: String = "",
        var readNum: Int = 0,
        var createdTime: String = ""
    )

    class Banner(
        var id: String = "",
        var title: String = "",
        var url: String = "",
        var type: Int = 0,
        var imageUrl: String = "",
        var positionId: String = ""
    )

    class GxEduAccount(
        var accessToken: String = "",
        var openId: String = "",
        var userInfo: JsonObject = JsonObject()
    )

    class Sms(var code: String = "", var uuid: String = "")

    /** [via] is "mobile" (code login) or "wx" (WeChat phone binding): waitLogin answers in that flow's shape. */
    class Migration(var userId: String = "", var via: String = "mobile", var waitsLeft: Int = 0)

    // ---- reads and changes a test (or the server) uses ----

    /** The last SMS code issued for [mobile], or null. */
    @Synchronized
    fun smsCode(mobile: String): String? = sms[mobile]?.code

    fun user(mobileOrId: String): User? = users.firstOrNull { it.mobile == mobileOrId || it.userId == mobileOrId }

    fun userByToken(authorization: String?): User? {
        val token = authorization?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) return null
        return users.firstOrNull { it.token == token }
    }

    fun child(id: String?): Child? = children.firstOrNull { it.userId == id }

    fun childrenOf(parent: User): List<Child> = children.filter { it.parentId == parent.userId }

    fun device(id: String?): Device? = devices.firstOrNull { it.id == id }

    /** The child's bound device, or null while none is bound or its bind is still pending. */
    fun boundDevice(child: Child): Device? {
        val device = device(child.deviceId) ?: return null
        return if (device.childId == child.userId && System.currentTimeMillis() >= device.readyAt) device else null
    }

    /** Ends a device's pending time now. */
    @Synchronized
    fun markDeviceBound(deviceId: String) {
        device(deviceId)?.readyAt = 0
    }

    fun issueSms(mobile: String): Sms {
        val issued = Sms((100000 + random.nextInt(900000)).toString(), UUID.randomUUID().toString())
        sms[mobile] = issued
        return issued
    }

    /** True when [code] (and [uuid], when sent) is the last one issued for [mobile]; a good code is used up. */
    fun useSms(mobile: String?, code: String?, uuid: String?): Boolean {
        val issued = sms[mobile ?: ""] ?: return false
        if (issued.code != code || (!uuid.isNullOrEmpty() && uuid != issued.uuid)) return false
        sms.remove(mobile)
        return true
    }

    fun newUser(mobile: String): User {
        val user = User(
            userId = "u-" + (users.size + 1001),
            mobile = mobile,
            token = "token-" + UUID.randomUUID().toString(),
            createTime = now()
        )
        users.add(user)
        return user
    }

    fun newChild(parent: User, name: String, sex: String, birthday: String, headImg: String): Child {
        val child = Child(
            userId = "s-" + (children.size + 2001),
            parentId = parent.userId,
            name = name.ifEmpty { "孩子" + (childrenOf(parent).size + 1) },
            sex = sex,
            birthday = birthday,
            headImg = headImg,
            createTime = now()
        )
        children.add(child)
        return child
    }

    fun startMigration(user: User, via: String): String {
        val onecToken = "onec-" + UUID.randomUUID().toString()
        migrations[onecToken] = Migration(user.userId, via, migrationWaits)
        return onecToken
    }

    /** Fills what the seed leaves to be worked out: VIP end times and the sections' articles. */
    fun prepare(): StubState {
        children.forEach { child ->
            child.vipDays?.let { child.vipEndTime = format(Date(System.currentTimeMillis() + it * DAY)) }
            child.vipDays = null
        }
        sections.forEach { section ->
            for (n in articles.count { it.sectionId == section.id } + 1..section.articleCount) {
                articles.add(
                    Article(
                        id = section.id + "-" + n,
                        sectionId = section.id,
                        title = section.name + " 第" + n + "篇",
                        icon1 = section.icon,
                        content = section.name + " 第" + n + "篇的正文",
                        sort = n,
                        source = section.source,
                        readNum = 10 * n,
                        createdTime = format(Date(System.currentTimeMillis() - n * DAY))
                    )
                )
            }
        }
        return this
    }

    companion object {
        const val DAY = 86_400_000L
        private val random = java.util.Random()

        fun load(seed: File): StubState = Gson().fromJson(seed.readText(), StubState::class.java).prepare()

        fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)

        fun now(): String = format(Date())
    }
}
