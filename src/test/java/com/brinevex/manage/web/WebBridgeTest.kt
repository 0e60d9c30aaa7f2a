/*
 * Exercises the WebActivity bridge calls that reach outside the app: camera and picture chooser,
 * WeChat share, bind and pay, Alipay, location, saving images, maps, phone and app update. Each
 * test opens a page through WebPageHarness.open and calls AndroidJs directly, as the page's script
 * would. It then plays the other side by answering the recorded intent, service or permission
 * request. Finally it checks the javascript: call the bridge sends back, read through page.sent.
 * installWeChat makes the WeChat SDK see the app as installed, and weChatAnswers delivers a reply
 * the SDK accepts.
 */
package com.brinevex.manage.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.webkit.ValueCallback
import com.alipay.sdk.app.PayTask
import com.brinevex.manage.R
import com.brinevex.manage.service.LocationService
import com.brinevex.manage.service.UpdateService
import com.brinevex.manage.shownDialog
import com.brinevex.manage.texts
import com.brinevex.manage.thirdparty.wx.wxpay.WxUtils
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.waitUntil
import com.brinevex.manage.wxapi.WXEntryActivity
import com.brinevex.manage.wxapi.WXPayEntryActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import com.tencent.mm.opensdk.channel.a.a as WxMessageChecksum

/** Job 12, second part: the bridge's media, WeChat, pay, location and device calls, with their hosts played by the test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebBridgeTest : WebPageHarness() {

    @After
    fun resetHosts() {
        // resultStatus is static and the pay test leaves it at "9000", so it is put back to
        // "4000", under which paymentAlipay reports 支付失败.
        PayTask.resultStatus = "4000"
        // Clears the private wxApi field of the WxUtils object by reflection, so no WeChat API
        // object from one test carries into the next.
        WxUtils::class.java.getDeclaredField("wxApi").apply { isAccessible = true }.set(WxUtils, null)
    }

    /** WeChat as installed: signed with the certificate the SDK checks, naming its pay entry as it does. */
    private fun installWeChat() {
        // Reads by reflection the certificate string the SDK checks signatures against, so the
        // installed package's signature matches it.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // Sets the meta-data naming WeChat's pay entry class, as an installed WeChat
                    // declares it.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI")
                }
            }
        })
    }

    /** WeChat answering: it opens the app's entry activity with the SDK's message extras. */
    private fun weChatAnswers(entry: Class<out Activity>, command: Int, resp: BaseResp) {
        val content = "weixin://sendresp"
        val sdkVersion = 0x28000000
        // The response goes into the extras through its own toBundle, so the entry activity can
        // rebuild it the way WeChat's reply would be read.
        val intent = Intent(app, entry).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxMessageChecksum.a(content, sdkVersion, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", command)
        // create() runs onCreate, where the entry activity handles the reply; the controller is
        // added so stopApp destroys it.
        controllers += Robolectric.buildActivity(entry, intent).create()
    }

    /**
     * A blank bitmap of the given size, encoded as a JPEG at quality 90.
     */
    private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /**
     * The data URL the page sends; at 40x30, a width of 40 after a round trip shows the image
     * arrived unscaled.
     */
    private fun base64Image() = "data:image/jpeg;base64," + Base64.encodeToString(jpeg(40, 30), Base64.NO_WRAP)

    @Test
    fun photoComesBackCompressedAsBase64AndPickedImagesReachThePage() {
        val page = open("走失拍照", "walkNoSee?hideH5TitleBar=true")
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.js.getCamera()
        // Runs the posted step that launches the camera, so the for-result intent is recorded.
        idleFor(0)
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera writes its photo where the app asked.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 3000x2000 JPEG to the EXTRA_OUTPUT uri, as a camera app would.
        app.contentResolver.openOutputStream(output)!!.use { it.write(jpeg(3000, 2000)) }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil(what = "getCameraResult") { page.sent!!.startsWith("javascript:getCameraResult('data:image/jpeg;base64,") }
        val base64 = page.sent!!.substringAfter("base64,").removeSuffix("')")
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        val photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // 3000x2000 comes back as 750x500: each side is a quarter, and the 3:2 ratio is kept.
        assertEquals(750, photo.width)
        assertEquals(500, photo.height)
        // The temporary photo file is deleted once its Base64 has been sent to the page.
        assertFalse(ImageUtil.takePictureFile.exists())

        // The page's <input type=file>: up to three pictures, handed back as their addresses.
        page.js.setImageSelectNum(3)
        var picked: Array<Uri>? = null
        // The chooser is called directly; its callback stores the uris the page would receive.
        shadowOf(page.web).webChromeClient!!.onShowFileChooser(page.web, ValueCallback { picked = it }, null)
        // The picture selector takes its count from setImageSelectNum, 3 here, and
        // multiple-selection mode.
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)
        assertEquals(PictureConfig.MULTIPLE, PictureSelectionConfig.getInstance().selectionMode)
        val gallery = shadowOf(page).nextStartedActivityForResult
        val media = listOf("content://media/external/images/media/7", "content://media/external/images/media/9")
        // putIntentResult builds the result intent the picture library reads, from two media
        // paths.
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(media.map { LocalMedia().apply { path = it } }))
        assertEquals(media, picked!!.map { it.toString() })
        // A later camera cancelled leaves the chooser's answer alone.
        page.js.getCamera()
        idleFor(0)
        // A cancelled camera passes nothing to the chooser callback, which has already been
        // answered.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(media, picked!!.map { it.toString() })
    }

    @Test
    fun weChatShareAndBindGoThroughWeChat() {
        installWeChat()
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = open("邀请好友", "InviteImg?hideH5TitleBar=true")
        page.js.shareVX(JSONObject().put("bitmap", base64Image()).put("title", "邀请").put("desc", "一起来")
            .put("url", "").put("type", SendMessageToWX.Req.WXSceneTimeline).toString())
        // started() takes the next started activity; the share goes straight to the WeChat
        // package.
        val share = started()!!
        assertEquals("com.tencent.mm", share.component!!.packageName)
        // The SDK request is rebuilt from the intent's extras, to check what the bridge sent.
        val req = SendMessageToWX.Req().apply { fromBundle(share.extras) }
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("邀请", req.message.title)
        assertEquals("一起来", req.message.description)
        // The image goes to WeChat as a file path; a width of 40 shows it was written at the
        // page's size.
        val image = File((req.message.mediaObject as WXImageObject).imagePath)
        assertEquals(40, BitmapFactory.decodeFile(image.path).width)

        // bingWX starts a WeChat auth request; its transaction is copied into the reply so the
        // reply matches the request.
        page.js.bingWX()
        val auth = SendAuth.Req().apply { fromBundle(started()!!.extras) }
        assertEquals("snsapi_userinfo", auth.scope)
        weChatAnswers(WXEntryActivity::class.java, 1, SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-parent"; transaction = auth.transaction
        })
        // The auth code reaches the page wrapped in JSON as the argument of wechatCode.
        assertEquals("javascript:wechatCode('{\"code\":\"wx-code-parent\"}')", page.sent)
    }

    @Test
    fun payAnswersReachThePage() {
        installWeChat()
        val page = open("会员中心", "InviteFriends")
        // The order's appid must be WxUtils.APP_ID; trimMargin keeps a line break inside the JSON,
        // which parsers accept as whitespace.
        val order = """{"appid":"${WxUtils.APP_ID}","noncestr":"n1","package":"Sign=WXPay","partnerid":"p1",
            |"prepayid":"wx-prepay-1","sign":"s1","timestamp":"1716000000"}""".trimMargin()
        page.js.paymentVX(order)
        assertEquals("com.tencent.mm", started()!!.component!!.packageName)
        // A pay reply with ERR_OK gives 支付成功, and ERR_USER_CANCEL gives 支付已取消.
        weChatAnswers(WXPayEntryActivity::class.java, 5, PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = "wx-prepay-1" })
        assertEquals("javascript:payStatus('支付成功')", page.sent)

        page.js.paymentVX(order)
        weChatAnswers(WXPayEntryActivity::class.java, 5, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("javascript:payStatus('支付已取消')", page.sent)

        // Alipay answers unpaid unless the billing host says otherwise.
        page.js.paymentAlipay("order=1")
        // The Alipay answer arrives later, so each round idles the looper by 10 ms until payStatus
        // is sent.
        waitUntil(what = "alipay failed") { idleFor(10); page.sent == "javascript:payStatus('支付失败')" }
        PayTask.resultStatus = "9000"
        page.js.paymentAlipay("order=2")
        waitUntil(what = "alipay paid") { idleFor(10); page.sent == "javascript:payStatus('支付成功')" }
    }

    @Test
    fun locationFixReachesTheTrajectoryPage() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Android creating the bound LocationService for the page.
        val service = Robolectric.buildService(LocationService::class.java).create()
        // Makes bindService hand back this instance's binder, so the page connects to the service
        // the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, LocationService::class.java), service.get().onBind(null))
        val page = open("孩子定位", "childTrajectory")
        idleFor(0)
        // Before any fix, geolocation answers an empty string, not JSON.
        assertEquals("", page.js.geolocation())

        // The simulated GPS fix reaches the LocationService, which passes it on to the page.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.5432178; longitude = 114.25; time = System.currentTimeMillis()
        })
        idleFor(0)
        val location = JSONObject(page.js.geolocation())
        // The latitude comes back as the string "30.5432178", with every digit kept.
        assertEquals("30.5432178", location.getString("Lat"))
        assertEquals("114.25", location.getString("Lng"))
        // After the fix, the page address is loaded again.
        assertEquals("https://h5.example/app/#childTrajectory", page.sent)
        // Once it has delivered the fix, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun storagePermissionGuardsSavingAndSharing() {
        installWeChat()
        val page = open("邀请好友", "InviteImg?hideH5TitleBar=true")
        // Without storage permission, saveImg shows the dialog that points the user to settings.
        page.js.saveImg(JSONObject().put("data", base64Image()).toString())
        val dialog = shownDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("保存图片需要存储权限，请前往设置开启"))
        dialog.findViewById<View>(R.id.widget_common_dialog_confirm).performClick()
        val settings = started()!!
        // Confirming opens the app's details screen in settings, named by a package: uri.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.brinevex.manage", settings.dataString)

        page.js.shareVX(JSONObject().put("bitmap", base64Image()).put("title", "t").put("desc", "d")
            .put("url", "").put("type", 0).toString())
        // shareVX asks for the permission, and the refusal is answered through the harness.
        refuse(page)
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast())
        // Drains every started activity; none of them may be for WeChat.
        assertTrue(generateSequence { started() }.none { it.component?.packageName == "com.tencent.mm" })

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.js.saveImg(JSONObject().put("data", base64Image()).toString())
        // single() requires exactly one file in the public Pictures folder.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        assertEquals(40, BitmapFactory.decodeFile(saved.path).width)
    }

    @Test
    fun deviceCallsMapPhoneAndUpdate() {
        val page = open("孩子定位", "UnableLocate")
        // An empty longitude gives the "经纬度无效" toast, and no map is started.
        page.js.openSysMap("", "30.5")
        assertEquals("经纬度无效", ShadowToast.getTextOfLatestToast())
        assertNull(started())

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        page.js.openSysMap("114.25", "30.5")
        val map = started()!!
        assertEquals("com.baidu.BaiduMap", map.`package`)
        // openSysMap takes longitude first, but the map data lists latitude first: ("114.25",
        // "30.5") gives latlng:30.5,114.25.
        assertTrue(map.dataString!!.contains("latlng:30.5,114.25"))

        page.js.getCallPhone("10086")
        // getCallPhone starts an intent whose data is a tel: uri with the number unchanged.
        assertEquals("tel:10086", started()!!.dataString)

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.js.updateApp("http://127.0.0.1/download/app.apk")
        val update = shadowOf(app).nextStartedService
        assertEquals(UpdateService::class.java.name, update.component!!.className)
        // updateApp passes the address to UpdateService unchanged, as its "path" extra.
        assertEquals("http://127.0.0.1/download/app.apk", update.getStringExtra("path"))
        // A download that fails is told, and the service stops.
        server.dropped += "download/app.apk"
        // The stub drops download/app.apk, and the service is started with the stub's own address,
        // so the download fails.
        val service = Robolectric.buildService(UpdateService::class.java,
            Intent().putExtra("path", System.getProperty("brinevex.api.base") + "download/app.apk")).create().startCommand(0, 1).get()
        // Polls until both the failure toast has shown and the service has stopped itself.
        waitUntil(what = "the failure told") { ShadowToast.getTextOfLatestToast() == "新版本更新失败" && shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun weChatMissingIsToldAndNothingIsSent() {
        // WeChat is not installed here, so each of the three calls must stop at the toast.
        val page = open("会员中心", "InviteFriends")
        page.js.shareVX("{}")
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        // The toast record is reset between calls, so each call's toast is checked on its own.
        ShadowToast.reset()
        page.js.paymentVX("{}")
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        page.js.bingWX()
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        // None of the calls started any activity.
        assertNull(started())
    }
}
