/*
 * Hosts an H5 page in a WebView and connects it to native features. onCreate injects the routed
 * extras, sets up the toolbar, the AndroidJs bridge and the web clients, then loads the page
 * through startLoad. Pages whose url matches needLocationPermissionWebList also ask for location
 * permission and bind LocationService, whose updates reload the page. Scan and photo requests
 * arrive as EventBus events and pass through the shared permissionLauncher. They then launch
 * activities whose callbacks answer the page through execJs, while gallery picks for file inputs
 * return through onActivityResult.
 */
package com.brinevex.manage.ui.web

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseActivity
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.ext.MultiPermissionRequestCallback
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.singleClickWithShortDelay
import com.brinevex.manage.ext.toast
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.H5StatusBarResp
import com.brinevex.manage.service.LocationService
import com.brinevex.manage.ui.scan.ScanActivity
import com.brinevex.manage.utils.AndroidBug5497Workaround
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.GlideEngine
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.widgets.ShowLoadingErrDialog
import com.brinevex.manage.widgets.h5.H5WebChromeClient
import com.brinevex.manage.widgets.h5.H5WebClient
import com.blankj.utilcode.util.ActivityUtils
import com.gyf.immersionbar.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.maning.mndialoglibrary.MProgressDialog
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.web_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@Route(path = "/h5/index")
class WebActivity : BaseActivity(R.layout.web_activity),
    H5WebChromeClient.OpenFileChooserCallBack,
    ServiceConnection {
    /**
     * EVENT_SCAN and EVENT_CAMERA are the actions the EventBus handlers switch on. JS_INTERFACE is
     * the name under which AndroidJs is added to page scripts and removed again in onDestroy.
     */
    companion object {
        const val EVENT_SCAN = "scan"
        const val EVENT_CAMERA = "takePic"
        private const val JS_INTERFACE = "nativeH5"
    }

    /**
     * Holds the WebView's pending file-input answer from showFileChooserCallBack until
     * onActivityResult sends it, then is cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Created in onCreate before the first startLoad, which reads isShowing, so startLoad must not
     * run earlier.
     */
    lateinit var mKProgressHUD: KProgressHUD
    override var fullscreen = true

    /**
     * If the url contains any of these fragments, onCreate requests location permission and binds
     * LocationService.
     */
    private val needLocationPermissionWebList = mutableListOf(
        "addEnclosure",
        "childTrajectory",
    )

    override fun getAssets(): AssetManager {
        return resources.assets
    }


    /**
     * Holds the gallery pick limit; setSelectImageMaxNum keeps it at 1 or more, and values below 2
     * mean single selection.
     */
    private var selectImageMaxNum: Int = 1

    // Launchers are registered at construction: registering once the activity is STARTED throws.
    private var permissionCallback = MultiPermissionRequestCallback()
    /**
     * One launcher serves the location, scan and camera requests. Each caller must store its
     * handlers in permissionCallback before launching, because the result runs whichever callback
     * was assigned last.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ActivityResultCallback { result ->
            val deniedList = result.filterValues { !it }.keys.toList()
            when {
                deniedList.isEmpty() -> permissionCallback.allGranted.invoke()
                // If a rationale can still be shown for any denied permission, explained runs; if
                // none can, for example after "don't ask again", denied runs.
                deniedList.any {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                } -> permissionCallback.explained.invoke(deniedList)
                else -> permissionCallback.denied.invoke(deniedList)
            }
        },
    )
    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ScanResultCallback(this))
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CameraCompressCallback(this))
    /**
     * Set from bindService's return value, so onDestroy unbinds only when the bind was accepted.
     */
    private var locationBound = false

    @JvmField
    var title = ""

    @JvmField
    var url = ""

    @JvmField
    var toolbarBgColor = Color.WHITE

    /**
     * startLoad appends this text to the url as query parameters; null or empty adds nothing.
     */
    @JvmField
    var extra: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
        // This must run before the toolbar and url are read below, since it fills title, url,
        // toolbarBgColor and extra.
        ARouter.getInstance().inject(this)

        toolbar.setBackgroundColor(toolbarBgColor)
        toolbar_title.text = title
        // The back arrow steps back through the page history first and closes the activity only
        // when there is no history left.
        toolbar_back.singleClickWithShortDelay {
            if (web_webView.canGoBack()) {
                web_webView.goBack()
            } else {
                finish()
            }
        }
        //注册接口
        web_webView.addJavascriptInterface(AndroidJs(WeakReference(this)), JS_INTERFACE)
        web_webView.setWebChromeClient(H5WebChromeClient(this))

        // startLoad shows this HUD and onPageFinished dismisses it.
        mKProgressHUD = KProgressHUD.create(ActivityUtils.getTopActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("正在加载...")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        startLoad()
        // Pages that show positions get the parent's location from LocationService; the page reads
        // it through AndroidJs.geolocation() once onUpdate reloads it.
        if (needLocationPermissionWebList.any { url.contains(it) }) {
            // This replaces the default empty callback before the launcher is used. A grant binds
            // LocationService, and onServiceConnected then hooks its updates.
            permissionCallback = MultiPermissionRequestCallback().apply {
                allGranted = {
                    locationBound = bindService(Intent(this@WebActivity, LocationService::class.java), this@WebActivity, BIND_AUTO_CREATE)
                }
                denied = { toast(R.string.permission_denied) }
                explained = { toast(R.string.permission_explained) }
            }
            // Below API 23 permissions are granted at install, so the grant branch runs at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) permissionCallback.allGranted.invoke()
            else permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }

        // These pages draw their own header, so the toolbar is hidden and back_icon gets the same
        // history-first back handling.
        if (url.contains("studentDetail") || url.contains("care/BannerBind")) {
            toolbar.visibility = View.GONE
            back_icon.singleClickWithShortDelay {
                if (web_webView.canGoBack()) {
                    web_webView.goBack()
                } else {
                    finish()
                }
            }
        } else {
            toolbar.visibility = View.VISIBLE
            toolbar_title.text = title
        }

        // A tap on the right action is passed to the page as the clickRightButton script.
        toolbar_action.singleClick {
            execJs(H5Constant.CallBack.clickRightButton())
        }

        web_webView.webViewClient = object : H5WebClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            // If about:blank finishes loading, an error handler below has replaced the failed
            // page, so the error dialog is shown.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (mKProgressHUD != null && mKProgressHUD.isShowing) {
                    mKProgressHUD.dismiss()
                }
                if ("about:blank".equals(url)) {
                    showLoadErr()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // Only a failing main frame replaces the page; a failing image or script inside it
                // leaves the page as it is.
                if (request!!.isForMainFrame) {
                    web_webView.loadUrl("about:blank")
                    showLoadErr()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode = errorResponse!!.statusCode
                // Only 404 and 500 responses count, and only when the request matches the
                // activity's url as built by startLoad; a 404 on a stylesheet is ignored.
                if (404 == statusCode || 500 == statusCode) {
                    if (TextUtils.equals(url, request?.url.toString())) {
                        web_webView.loadUrl("about:blank")
                        showLoadErr()
                    }
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // The request is cancelled, so a page with a certificate error does not load.
                if (handler != null) {
                    handler.cancel()
                }
                super.onReceivedSslError(view, handler, error)
            }
        }

        ImmersionBar.with(this)
            .titleBar(toolbar)
            .init()

        // Any exception while wiping the cache, storage and cookies is caught, so onCreate still
        // finishes.
        try {
            web_webView.clearCache(true)
            clearCache()
        } catch (e: Exception) {

        }
    }

    // A failed load shows its dialog here and again when about:blank finishes: one dialog is enough.
    private var loadErrDialog: Dialog? = null

    private fun showLoadErr() {
        if (loadErrDialog?.isShowing == true) return
        val errorDialog = ShowLoadingErrDialog(
            this,
            object : ShowLoadingErrDialog.OnClickInterface {
                // The dialog's only button closes the activity.
                override fun onClickOk(dialog: Dialog) {
                    dialog.dismiss()
                    finish()
                }
            },
        )
        errorDialog.show()
        loadErrDialog = errorDialog
    }

    /**
     * Deletes all Web Storage data and every cookie. The removal callbacks ignore their results,
     * and cookies stay accepted for later loads.
     */
    private fun clearCache() {
        // 清除webView的缓存
        WebStorage.getInstance().deleteAllData()
        // 清除cookie
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        instance.removeAllCookies { }
        instance.removeSessionCookies { }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast has no check, so the binding must come from LocationService. Each onUpdate
        // reloads the page through startLoad so it can read the new location.
        val binder: LocationService.LocationBinder = service as LocationService.LocationBinder
        binder.setCallback(object : LocationService.UpdateCallback {
            override fun onUpdate() {
                startLoad()
            }
        })
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    //开始加载数据
    private fun startLoad() {
        // An empty url leaves nothing to show, so the activity shows a toast, closes and returns
        // before loading.
        if (url.isEmpty()) {
            toast(R.string.router_error)
            finish()
            return
        }
        // A url without an http start is treated as a route inside the H5 app and gets the app's
        // base address in front; https urls also pass unchanged.
        if (!url.startsWith("http")) {
            url = "https://h5.example/app/#" + url
        }

        debug(url)
        extra?.let {
            if (it.isNotEmpty()) {
                // For example, url "list?id=3" with extra "k=1" gives "list?id=3&k=1", and url
                // "list" gives "list?k=1".
                url += if (url.contains("?")) {
                    "&$it"
                } else {
                    "?$it"
                }
            }
        }

        // startLoad also runs on every location update, so the HUD is shown only if it is not
        // already up.
        if (!mKProgressHUD.isShowing) {
            mKProgressHUD.show()
        }
        web_webView.loadUrl(url)
    }

    fun setSelectImageMaxNum(maxNum: Int) {
        // Values below 1 are ignored, so the pick limit stays positive.
        if (maxNum < 1) {
            return
        }
        selectImageMaxNum = maxNum
    }

    /**
     * Opens the image gallery, with camera and compression, for a page file input. The WebView's
     * callback is kept until onActivityResult answers CHOOSE_REQUEST.
     */
    override fun showFileChooserCallBack(filePathCallback: ValueCallback<Array<Uri>>?) {
        this.filePathCallback = filePathCallback
        val selector = PictureSelector.create(this)
            .openGallery(PictureConfig.TYPE_IMAGE)
            .isCompress(true)
            .isPreviewImage(true)
            .isCamera(true)
            .imageEngine(GlideEngine)
            .setPictureWindowAnimationStyle(
                PictureWindowAnimationStyle(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                ),
            )
            .isAndroidQTransform(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

        debug(selectImageMaxNum)
        // A limit of 1 gives single mode; a limit of 3 gives multiple mode capped at three images.
        if (selectImageMaxNum < 2) {
            selector.selectionMode(PictureConfig.SINGLE)
        } else {
            selector.selectionMode(PictureConfig.MULTIPLE)
            selector.maxSelectNum(selectImageMaxNum)
        }
        selector.forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onResume() {
        super.onResume()
        // Events are received only between onResume and onPause, so events posted while another
        // screen is in front do not reach this page.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setTitleBar(h5StatusBarResp: H5StatusBarResp) {
        // isTitleBar 1 shows and styles the toolbar from the page's values; any other value hides
        // it.
        if (h5StatusBarResp.isTitleBar == 1) {
            toolbar.visible()

            if (!h5StatusBarResp.titcolor.isNullOrEmpty()) {
                // Color.parseColor throws IllegalArgumentException on text it cannot read, so the
                // page must send valid color strings.
                toolbar_title.setTextColor(Color.parseColor(h5StatusBarResp.titcolor))
            }
            toolbar_action.text = h5StatusBarResp.rTxt
            toolbar_title.text = h5StatusBarResp.title
            if (!h5StatusBarResp.titcolor.isNullOrEmpty()) {
                toolbar_back_icon.setColorFilter(Color.parseColor(h5StatusBarResp.titcolor))
            }

            // If clearNaviAndColorWhite is set, layout_title replaces the toolbar and the status
            // bar uses light icons. If not, the toolbar stays visible with dark icons and an
            // optional background color.
            if (h5StatusBarResp.clearNaviAndColorWhite) {
                toolbar.visibility = View.GONE
                layout_title.visibility = View.VISIBLE
                tv_title.text = h5StatusBarResp.title
                ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(false)
                    .init()

            } else {
                toolbar.visibility = View.VISIBLE
                layout_title.visibility = View.GONE
                ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(true)
                    .init()
                if (!h5StatusBarResp.bgcolor.isNullOrEmpty()) {
                    toolbar.setBackgroundColor(Color.parseColor(h5StatusBarResp.bgcolor))
                }
            }

            toolbar_action.singleClick {
                execJs(H5Constant.CallBack.clickRightButton())
            }

            if (!h5StatusBarResp.rTxtColor.isNullOrEmpty()) {
                toolbar_action.setTextColor(Color.parseColor(h5StatusBarResp.rTxtColor))
            }
        } else {
            toolbar.gone()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusActionComing(baseEvent: BaseEvent) {
        when (baseEvent.action) {
            // Checks camera permission through the shared launcher, then opens ScanActivity with
            // the event's msg as childId; ScanResultCallback handles its answer.
            EVENT_SCAN -> {
                val permissions = arrayOf(Manifest.permission.CAMERA)
                val intent = Intent(this, ScanActivity::class.java).putExtra(
                    "childId",
                    baseEvent.msg,
                )

                val callback = MultiPermissionRequestCallback().apply {
                    allGranted = {
                        scanLauncher.launch(intent)
                    }

                    denied = {
                        toast(R.string.no_camera_permission)
                    }

                    explained = {
                        toast(R.string.no_camera_permission)
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callback.allGranted.invoke()
                } else {
                    // Assigned just before launch so the shared permission result reaches the scan
                    // callback and not the location one.
                    permissionCallback = callback
                    permissionLauncher.launch(permissions)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusActionComing(action: String) {
        when (action) {
            // 前往拍照
            EVENT_CAMERA -> {
                val permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
                // The intent is built now and reused when the grant arrives.
                val intent = ImageUtil.getTakePictureIntent()
                val callback = MultiPermissionRequestCallback().apply {
                    allGranted = {
                        cameraLauncher.launch(intent)
                    }

                    denied = {
                        toast(R.string.no_camera_permission)
                    }

                    explained = {
                        toast(R.string.no_camera_permission)
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callback.allGranted.invoke()
                } else {
                    permissionCallback = callback
                    permissionLauncher.launch(permissions)
                }
            }

            "refreshMsg" -> {
                // Runs the page's message-refresh script.
                val js = H5Constant.CallBack.refreshMsgSession()
                execJs(js)
            }
        }
    }

    fun execJs(js: String) {
        // Runs a script in the current page by loading it as a javascript: URL; the caller must
        // pass a complete statement.
        web_webView.loadUrl("javascript:$js")
    }

    override fun onBackPressed() {
        if (web_webView.canGoBack()) {
            web_webView.goBack()
            return
        }
        // With no page history left, an open MProgressDialog is dismissed and the activity
        // finished, and super still runs after that.
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress()
            finish()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The shared location text is cleared so no later page reads this page's last position.
        AppConfig.locationInfo = ""
        if (locationBound) unbindService(this)

        if (mKProgressHUD.isShowing) {
            mKProgressHUD.dismiss()
        }
        // The bridge is removed and the view detached from web_container before destroy(), so
        // nothing uses the WebView afterwards.
        if (web_webView != null) {
            web_webView.removeJavascriptInterface(JS_INTERFACE)
            web_webView.removeAllViews()
            web_container.removeView(web_webView)
            web_webView.destroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the file chooser's answer goes to the page's callback, once: the web view takes no second answer.
        if (resultCode != RESULT_OK) {
            // A cancelled pick still sends null, so the page learns that its file input got no
            // file.
            if (requestCode == PictureConfig.CHOOSE_REQUEST && filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
            return
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Holds one Uri per picked item in pick order; for example, two picks give a two-slot
            // array.
            val results = arrayOfNulls<Uri>(selectList.size)
            for (i in selectList.indices) {
                val media = selectList[i]
                var uri: Uri?
                // 图片的真实全路径地址
                uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri.parse(media.path)
                } else {
                    val realPath = media.path
                    ImageUtil.getImageContentUri(this, realPath)
                }
                results[i] = uri
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue((results as Array<Uri>))
                filePathCallback = null
            }
        }
    }
}
