// Stand-in for the service's API server, which can't be had here: a MockWebServer answering every ApiServer path from StubState.
package com.brinevex.manage.stub.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Collections

class StubApiServer(seed: File = File("stubs/server/seed.json")) {

    val state: StubState = StubState.load(seed)

    /** Every request received: (path after the base URL, body; the encrypted call's body decoded). */
    private val received: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())

    /** A copy of the (path, body) pairs received so far, safe to read while requests arrive. */
    val requests: List<Pair<String, String>> get() = synchronized(received) { received.toList() }

    /** Paths a test makes fail as a network failure would: the connection is dropped without an answer. */
    val dropped: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val server = MockWebServer()
    private val gson = Gson()
    private var baseUrl = ""

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        baseUrl = server.url(PREFIX).toString()
        System.setProperty("brinevex.api.base", baseUrl)
        return baseUrl
    }

    fun shutdown() {
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix(PREFIX)
        var body = request.body.readUtf8()
        if (path == "getUserPolicyInfo") body = String(Base64.getMimeDecoder().decode(body.trim()), Charsets.UTF_8)
        received.add(path to body)
        if (path in dropped) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        if (path.startsWith("download/")) {
            val apk = Buffer()
            repeat(state.apkSize) { apk.writeByte(it % 251) }
            return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(apk)
        }
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val authorization = request.getHeader("Authorization")
        return synchronized(state) {
            when (path) {
                "getUserPolicyInfo" -> text(encoded(userPolicyInfo(json, authorization)))
                "gxEduUserInfo" -> text(encoded(gxEduUserInfo(json)))
                else -> {
                    val user = state.userByToken(authorization)
                    val reply = if (user == null && PUBLIC.none { path == it || path.startsWith("$it/") }) {
                        fail(401, "登录已过期，请重新登录")
                    } else {
                        route(path, json, user)
                    }
                    MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(reply))
                }
            }
        }
    }

    private fun route(path: String, req: JsonObject, user: StubState.User?): Map<String, Any?> {
        val me = user ?: StubState.User()
        return when {
            path == "getVersion" -> getVersion()
            path == "getCaptchaCode" -> ok("uuid" to state.issueSms(req.str("phone")).uuid)
            path == "patriarchLogin/0" -> codeLogin(req)
            path == "patriarchLogin/1" -> passwordLogin(req)
            path.startsWith("waitLogin/") -> waitLogin(path.removePrefix("waitLogin/"))
            path == "wxLogin" -> wxLogin(req)
            path == "getWXCaptchaCode" -> wxCaptchaCode(req)
            path == "wxBindPhone" -> wxBindPhone(req)
            path == "resetPsd" -> resetPassword(req)
            path == "getBanner" -> bannerList(req.str("positionId"))
            path == "getChildrenList" -> ok("data" to state.childrenOf(me).map { childInfo(it) })
            path == "addChild" -> addChild(req, me)
            path == "getUserInfo" -> ok("data" to parentInfo(me))
            path == "getQueryPopup" -> ok("data" to state.popups)
            path == "useCouponCheckAlert" -> ok("data" to me.couponAlert.toString()).also { me.couponAlert = 0 }
            path == "getMsgList" -> msgList(me)
            path == "getNewsTitle" -> sectionList()
            path == "getNewsList" -> articleList(req)
            path == "setPushId" -> ok().also { if (req.str("sign") !in me.pushIds) me.pushIds.add(req.str("sign")) }
            path == "postParentsLocation" -> ok().also { me.lng = req.str("lng"); me.lat = req.str("lat") }
            path == "channelPost" -> ok().also { req.addProperty("userId", me.userId); state.channelPosts.add(req) }
            path == "setKSdata" -> ok().also { req.addProperty("userId", me.userId); state.ksEvents.add(req) }
            path == "scanCode" -> scanCode(req, me)
            path == "queryDeviceBind" -> queryDeviceBind(req)
            else -> childPath(path, req, me)
        }
    }

    /** Paths about one child of the signed-in parent. */
    private fun childPath(path: String, req: JsonObject, me: StubState.User): Map<String, Any?> {
        val id = when (path) {
            "getCurrentPageData", "setPolicy" -> req.str("userId")
            "getStudentMode" -> req.str("Id")
            else -> req.str("studentId")
        }
        val child = state.child(id)?.takeIf { it.parentId == me.userId }
        if (child == null) {
            return if (path in CHILD_PATHS) fail(500, "孩子不存在") else fail(404, "没有这个接口: $path")
        }
        return when (path) {
            "getCurrentPageData" -> ok("data" to homeData(child))
            "getStudentMode" -> ok("data" to listOf(child.mode))
            "getChildVersion" -> childVersion(child)
            "getChildVersionUpdateState" -> {
                child.versionState = 2
                child.updateStartedAt = System.currentTimeMillis()
                childVersion(child)
            }
            "childAppUpdate" -> ok(
                "data" to mapOf(
                    "id" to "cv-" + child.userId, "versionId" to "v" + state.childAppVersionCode,
                    "versionCode" to child.versionCode, "versionName" to child.versionName, "userId" to child.userId,
                    "appUpdateStatus" to if (child.versionCode < state.childAppVersionCode) 1 else 0,
                    "createTime" to child.createTime, "updateTime" to StubState.now(),
                    "isAlert" to if (child.updateAlert) 1 else 0
                )
            )
            "cancelChildUpdateAlert" -> ok("data" to "").also { child.updateAlert = false }
            "getPolicy" -> ok("data" to policy(child))
            "setPolicy" -> {
                with(child.policy) {
                    isMemergencyCall = req.int("isMemergencyCall")
                    isFamilyCall = req.int("isFamilyCall")
                    isDistance = req.int("isDistance")
                    isLight = req.int("isLight")
                    isTimeDuration = req.int("isTimeDuration")
                    isNetworkFilter = req.int("isNetworkFilter")
                    isWalk = req.int("isWalk")
                    if (req.str("emergencyCall").isNotEmpty()) emergencyCall = req.str("emergencyCall")
                    updateTime = StubState.now()
                }
                ok()
            }
            "getNewLocation" -> ok(
                "data" to mapOf(
                    "locationStatus" to child.home.locationStatus,
                    "stepCount" to (child.home.stepCount.toIntOrNull() ?: 0),
                    "locationList" to if (state.boundDevice(child) != null) child.home.locationList else emptyList()
                )
            )
            else -> fail(404, "没有这个接口: $path")
        }
    }

    // ---- sign-in ----

    private fun codeLogin(req: JsonObject): Map<String, Any?> {
        val mobile = req.str("username")
        if (!state.useSms(mobile, req.str("code"), req.str("uuid"))) return fail(20008, "验证码错误")
        val user = state.user(mobile) ?: state.newUser(mobile)
        if (user.migrating) return mapOf("code" to -2, "msg" to "数据迁移中", "onecToken" to state.startMigration(user, "mobile"))
        return mobileLogin(user)
    }

    private fun passwordLogin(req: JsonObject): Map<String, Any?> {
        val user = state.user(req.str("username"))
        if (user == null || user.password.isEmpty() || user.password != req.str("password")) return fail(500, "账号或密码错误")
        return mobileLogin(user)
    }

    private fun waitLogin(onecToken: String): Map<String, Any?> {
        val migration = state.migrations[onecToken] ?: return fail(500, "数据迁移失败")
        if (migration.waitsLeft > 0) {
            migration.waitsLeft--
            return fail(-3, "数据迁移中")
        }
        state.migrations.remove(onecToken)
        val user = state.user(migration.userId) ?: return fail(500, "数据迁移失败")
        user.migrating = false
        return if (migration.via == "wx") {
            ok("data" to mapOf("token" to user.token, "userInfo" to userInfo(user), "user" to mapOf("userId" to user.userId)))
        } else {
            mobileLogin(user)
        }
    }

    private fun mobileLogin(user: StubState.User) = ok(
        "token" to user.token,
        "user" to mapOf("userId" to user.userId),
        "userInfo" to userInfo(user),
        "oAuth" to mapOf("token" to user.token)
    )

    private fun wxLogin(req: JsonObject): Map<String, Any?> {
        val openId = state.wechatCodes[req.str("WeixinCode")] ?: return fail(500, "微信授权失败")
        val user = state.users.firstOrNull { it.openId == openId }
            ?: return ok("data" to mapOf("oAuth" to mapOf("openId" to openId, "phone" to "", "token" to "")))
        return ok("data" to wechatData(user, openId))
    }

    private fun wxCaptchaCode(req: JsonObject): Map<String, Any?> {
        val phone = req.str("phone")
        if (state.user(phone)?.openId != null) return fail(20020, "该手机号已绑定其他微信")
        return ok("data" to mapOf("uuid" to state.issueSms(phone).uuid))
    }

    private fun wxBindPhone(req: JsonObject): Map<String, Any?> {
        val phone = req.str("phone")
        val openId = req.str("openId")
        if (!state.useSms(phone, req.str("code"), req.str("uuid"))) return fail(20008, "验证码错误")
        val user = state.user(phone) ?: state.newUser(phone)
        if (user.openId != null && user.openId != openId) return fail(20020, "该手机号已绑定其他微信")
        user.openId = openId
        if (user.migrating) return mapOf("code" to -2, "msg" to "数据迁移中", "onecToken" to state.startMigration(user, "wx"))
        return ok("data" to wechatData(user, openId))
    }

    private fun wechatData(user: StubState.User, openId: String) = mapOf(
        "oAuth" to mapOf("openId" to openId, "phone" to user.mobile, "token" to user.token),
        "userInfo" to userInfo(user),
        "token" to user.token
    )

    private fun resetPassword(req: JsonObject): Map<String, Any?> {
        val mobile = req.str("username")
        if (!state.useSms(mobile, req.str("code"), req.str("uuid"))) return fail(20008, "验证码错误")
        val user = state.user(mobile) ?: return fail(500, "用户不存在")
        user.password = req.str("password")
        return ok()
    }

    private fun userInfo(user: StubState.User) =
        mapOf("userId" to user.userId, "headImg" to user.avatar, "userName" to user.mobile, "phoneNumber" to user.mobile)

    private fun parentInfo(user: StubState.User) = mapOf(
        "userId" to user.userId, "userName" to user.mobile, "nickName" to user.name, "name" to user.name.ifEmpty { null },
        "phoneNumber" to user.mobile, "sex" to user.sex, "headImg" to user.avatar, "WxOpenid" to user.openId,
        "createTime" to user.createTime
    )

    // ---- children, devices, home ----

    private fun childInfo(child: StubState.Child): Map<String, Any?> {
        val device = state.boundDevice(child)
        val vip = child.vipEndTime?.let { end ->
            val ms = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end)!!.time - System.currentTimeMillis()
            val left = if (ms > 0) (ms + StubState.DAY - 1) / StubState.DAY else Math.floorDiv(ms, StubState.DAY).coerceAtMost(-1)
            mapOf(
                "startTime" to child.createTime, "endTime" to end, "activeDays" to left.toString(),
                "activeState" to if (left > 0) "1" else "0", "type" to child.vipType
            )
        }
        return mapOf(
            "userId" to child.userId, "name" to child.name, "userName" to child.name, "sex" to child.sex,
            "Birthday" to child.birthday, "headImg" to child.headImg,
            "studentMobile" to device?.let {
                mapOf(
                    "id" to it.id, "phoneModel" to it.phoneModel, "macAddr" to it.macAddr,
                    "enableTrail" to child.home.enableTrail, "ActiveState" to "1",
                    "updateState" to if (child.versionCode < state.childAppVersionCode) "1" else "0"
                )
            },
            "studentSchool" to child.school?.let { mapOf("Id" to "sch-" + child.userId, "SchoolName" to it) },
            "studentClass" to child.className?.let { mapOf("Id" to "cls-" + child.userId, "ClassName" to it, "State" to "1") },
            "studentVip" to vip,
            "appMenuList" to state.appMenu
        )
    }

    private fun addChild(req: JsonObject, me: StubState.User): Map<String, Any?> {
        val child = state.newChild(me, req.str("name"), req.str("sex"), req.str("birthday"), req.str("headImg"))
        return ok(
            "data" to mapOf(
                "name" to child.name, "createTime" to child.createTime, "userId" to child.userId,
                "birthday" to child.birthday, "sex" to child.sex, "headImg" to child.headImg,
                "relactive" to req.str("relactive")
            )
        )
    }

    private fun scanCode(req: JsonObject, me: StubState.User): Map<String, Any?> {
        val child = state.child(req.str("userId"))?.takeIf { it.parentId == me.userId } ?: return fail(500, "孩子不存在")
        val device = state.device(req.str("id")) ?: return fail(70002, "无效的设备二维码")
        if (device.childId != null && device.childId != child.userId) return fail(70003, "该设备已被绑定")
        if (device.childId == null) {
            state.device(child.deviceId)?.childId = null
            device.childId = child.userId
            device.readyAt = System.currentTimeMillis() + state.bindPendingMillis
            child.deviceId = device.id
        }
        return ok()
    }

    private fun queryDeviceBind(req: JsonObject): Map<String, Any?> {
        val device = state.device(req.str("id")) ?: return fail(70002, "无效的设备二维码")
        if (device.childId != req.str("userId")) return fail(70004, "设备未绑定该孩子")
        if (System.currentTimeMillis() < device.readyAt) return fail(70001, "绑定中")
        return ok()
    }

    private fun homeData(child: StubState.Child): JsonElement {
        val home = if (state.boundDevice(child) != null) child.home else StubState.Home()
        return gson.toJsonTree(home).asJsonObject.apply { add("managementList", gson.toJsonTree(listOf(policy(child)))) }
    }

    private fun policy(child: StubState.Child): JsonElement =
        gson.toJsonTree(child.policy).asJsonObject.apply {
            addProperty("id", "policy-" + child.userId)
            addProperty("userId", child.userId)
            addProperty("createTime", child.createTime)
        }

    private fun childVersion(child: StubState.Child): Map<String, Any?> {
        if (child.versionState == 2 && System.currentTimeMillis() - child.updateStartedAt >= state.childUpdateMillis) {
            if (state.boundDevice(child) != null) {
                child.versionState = 3
                child.versionCode = state.childAppVersionCode
                child.versionName = state.childAppVersionName
                child.updateAlert = false
            } else {
                child.versionState = 4
            }
        }
        return ok(
            "data" to mapOf(
                "id" to "cv-" + child.userId, "versionId" to "v" + state.childAppVersionCode,
                "versionCode" to child.versionCode, "userId" to child.userId, "appUpdateStatus" to child.versionState,
                "createTime" to child.createTime, "updateTime" to StubState.now()
            )
        )
    }

    /** The encrypted stack's answer: BaseResponse {statuscode, message, issucceed, dataresult}. */
    private fun userPolicyInfo(req: JsonObject, authorization: String?): Map<String, Any?> {
        val user = state.userByToken(authorization)
            ?: return mapOf("statuscode" to "400", "message" to "登录已过期，请重新登录", "issucceed" to false)
        val child = state.child(req.str("StudentId"))?.takeIf { it.parentId == user.userId }
            ?: return mapOf("statuscode" to "500", "message" to "孩子不存在", "issucceed" to false)
        val p = child.policy
        val policies = listOf(
            "7" to p.isMemergencyCall, "5" to p.isWalk, "6" to p.isDistance, "10" to p.isLight, "11" to p.isTimeDuration
        ).map { (type, on) ->
            mapOf(
                "Id" to "policy-" + child.userId + "-" + type, "PolicyName" to POLICY_NAMES[type], "StudentId" to child.userId,
                "StudentName" to child.name, "PolicyType" to type, "Buse" to on.toString(),
                "EmergencyName" to if (type == "7") p.emergencyCall else null
            )
        }
        return mapOf(
            "statuscode" to "200", "message" to "成功", "issucceed" to true,
            "dataresult" to mapOf("ActivePolicyType" to child.mode.currentPolicyCode, "UserPolicies" to policies)
        )
    }

    private fun gxEduUserInfo(req: JsonObject): Map<String, Any?> {
        val account = state.gxEdu.firstOrNull { it.accessToken == req.str("access_token") && it.openId == req.str("open_id") }
            ?: return mapOf("ret" to 1001, "msg" to "access_token无效")
        return mapOf("ret" to 0, "msg" to "success", "userInfo" to account.userInfo)
    }

    // ---- lists ----

    private fun getVersion() = ok(
        "data" to mapOf(
            "id" to "1", "appVersion" to state.appVersion, "appType" to "安卓", "appDescription" to state.appDescription,
            "downloadUrl" to baseUrl + "download/app-" + state.appVersion + ".apk", "memo" to state.appDescription,
            "createTime" to StubState.now(), "isUpdated" to if (state.forceUpdate) "1" else "0"
        )
    )

    private fun bannerList(positionId: String): Map<String, Any?> {
        val rows = state.banners.filter { it.positionId == positionId }
        return ok("rows" to rows, "total" to rows.size.toString())
    }

    private fun msgList(me: StubState.User): Map<String, Any?> {
        val pushs = me.pushMsgs.map { msg ->
            val child = state.child(msg.studentId)
            gson.toJsonTree(msg).asJsonObject.apply {
                addProperty("name", child?.name ?: msg.name)
                addProperty("headImg", child?.headImg)
                addProperty("sex", child?.sex)
                addProperty("senderId", msg.studentId)
            }
        }
        return ok("data" to mapOf("systemVo" to me.systemMsg, "schoolVo" to me.schoolMsg, "pushs" to pushs))
    }

    private fun sectionList(): Map<String, Any?> {
        val rows = state.sections.sortedBy { it.sort }.map { mapOf("id" to it.id, "name" to it.name, "BUse" to 1, "Sort" to it.sort) }
        return ok("rows" to rows, "total" to rows.size)
    }

    private fun articleList(req: JsonObject): Map<String, Any?> {
        val all = state.articles.filter { it.sectionId == req.str("SectionId") }.sortedBy { it.sort }
        val size = req.int("pagesize").takeIf { it > 0 } ?: 10
        val index = req.int("pageindex").coerceAtLeast(1)
        return ok("rows" to all.drop((index - 1) * size).take(size), "total" to all.size)
    }

    // ---- helpers ----

    private fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = mapOf("code" to 0, "msg" to "操作成功", *fields)

    private fun fail(code: Int, msg: String): Map<String, Any?> = mapOf("code" to code, "msg" to msg)

    private fun encoded(reply: Map<String, Any?>): String =
        Base64.getEncoder().encodeToString(gson.toJson(reply).toByteArray(Charsets.UTF_8))

    private fun text(body: String) = MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body)

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.int(key: String): Int = str(key).toIntOrNull() ?: 0

    companion object {
        private const val PREFIX = "/app/v1/"

        /** Paths answered without a signed-in user. */
        private val PUBLIC = listOf(
            "getVersion", "getCaptchaCode", "patriarchLogin", "waitLogin", "wxLogin", "wxBindPhone",
            "getWXCaptchaCode", "resetPsd", "getBanner"
        )

        private val CHILD_PATHS = setOf(
            "getCurrentPageData", "getStudentMode", "getChildVersion", "getChildVersionUpdateState", "childAppUpdate",
            "cancelChildUpdateAlert", "getPolicy", "setPolicy", "getNewLocation"
        )

        private val POLICY_NAMES = mapOf("7" to "紧急求助", "5" to "走路不看手机", "6" to "距离提醒", "10" to "暗光提醒", "11" to "时长提醒")
    }
}
