/*
 * Runs a camera QR scanner and treats the decoded text as a device id to bind to a child profile.
 * Camera hits and album picks both lead into checkChild. checkChild creates a profile through
 * ApiServer.addChild when no usable childId exists, then calls scanCode. A successful scan
 * response opens ScanBindStateDialog, which either closes the screen, restarts decoding, or
 * returns bind_success, childId and deviceId through setResult. childId comes from the launching
 * intent and is replaced once a profile is created, so later scans in the same screen reuse it.
 */
package com.brinevex.manage.ui.scan

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.alibaba.android.arouter.facade.annotation.Route
import com.brinevex.manage.R
import com.brinevex.manage.RouterPath
import com.brinevex.manage.base.BaseActivity
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.requestMultiPermission
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toast
import com.brinevex.manage.listenner.AddChildListener
import com.brinevex.manage.listenner.ScanCodeListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.AddChildReq
import com.brinevex.manage.network.bean.req.ScanAndBindReq
import com.brinevex.manage.network.bean.resp.AddChildResp
import com.brinevex.manage.network.bean.resp.ScanAndBindResp
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.ScanBindStateDialog
import com.google.android.material.textview.MaterialTextView
import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback

@Route(path = RouterPath.SCAN.INDEX)
class ScanActivity : BaseActivity(R.layout.scan_activity), OnCaptureCallback {

    val TAG = "ScanActivity"

    /**
     * Built in initViews and fed every lifecycle and touch event below; it stays null before
     * onCreate, hence the safe calls.
     */
    private var captureHelper: CaptureHelper? = null

    override var fullscreen: Boolean = true

    /**
     * Child profile the device is bound to: read from the "childId" extra, replaced by the
     * addChild response, and sent back in the result. The literal "undefined" skips binding in
     * checkChild.
     */
    private var childId: String?=null

    // Registered at construction: registering once the activity is STARTED throws.
    private val albumLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        AlbumResultCallback(this)
    )

    companion object{
        const val KEY_QR_CODE = "qr_code"
        const val KEY_BIND_SUCCESS = "bind_success"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childId = intent.getStringExtra("childId")
        initViews()
    }

    private fun initViews() {
        findViewById<ConstraintLayout>(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT)
        findViewById<MaterialTextView>(R.id.toolbar_title).setTextColor(Color.WHITE)
        findViewById<AppCompatImageView>(R.id.toolbar_back_icon).setColorFilter(Color.WHITE)
        findViewById<LinearLayout>(R.id.toolbar_back).singleClick {
            finish()
        }
        findViewById<MaterialTextView>(R.id.toolbar_title).text = getString(R.string.scan_title)
        findViewById<MaterialTextView>(R.id.toolbar_action).isVisible = false
        findViewById<ImageView>(R.id.img_question_mark).isVisible = true
        findViewById<ImageView>(R.id.img_question_mark).singleClick {
            openUrl(R.string.course,"Course")
        }
        // Album flow: the picked image is decoded by AlbumResultCallback and then goes through the
        // same checkChild path as a camera scan.
        findViewById<RelativeLayout>(R.id.layout_photo).singleClick {
            val openSystemAlbum = openSystemAlbum()
            // 申请存储权限后从相册选取二维码图片
            requestMultiPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                allGranted = {
                    albumLauncher.launch(openSystemAlbum)
                }
                denied = {
                    toast(R.string.no_sdcard_permission)
                }
                explained = {
                    toast(R.string.no_sdcard_permission)
                }
            }
        }
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarView(findViewById<View>(R.id.statusBarView))
            .statusBarDarkFont(false)
            .init()

        // Binds the scanner to the layout's surface and viewfinder views; registering this
        // activity as capture callback routes decoded text to onResultCallback.
        captureHelper = CaptureHelper(
            this,
            findViewById(R.id.surfaceView),
            findViewById(R.id.viewfinderView),
            null
        )
        captureHelper?.let {
            it.setOnCaptureCallback(this)
            // Starts the helper's lifecycle; onResume, onPause and onDestroy below forward the
            // rest of it.
            it.onCreate()
            // Vibrates on a hit and limits decoding to QR code formats.
            it.vibrate(true)
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
        }

        // Tapping the error banner hides it. AlbumResultCallback shows it when a picked image holds
        // no QR code.
        findViewById<LinearLayout>(R.id.layout_scan_err).singleClick {
            findViewById<LinearLayout>(R.id.layout_scan_err).isVisible = false
        }
    }

    internal fun openSystemAlbum(): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        return intent
    }

    override fun onResume() {
        captureHelper?.onResume()
        super.onResume()
        Log.e(TAG,"onResume")
    }

    override fun onPause() {
        captureHelper?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        captureHelper?.onDestroy()
        super.onDestroy()
    }

    /**
     * The helper sees every touch first, but the superclass still decides the return value.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        captureHelper?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * deviceId!! throws if the helper ever reports a null result.
     */
    override fun onResultCallback(deviceId: String?): Boolean {
        // 返回true，拦截自动跳转到预览界面功能，你可以通过跳转到预览界面
        //扫描二维码成功后，先创建档案
        checkChild(deviceId!!)
        return true
    }

    /**
     * Three cases. If AppConfig.isNotChild is set or childId is null or empty, a blank AddChildReq
     * creates a profile whose userId becomes childId before scanCode runs. If childId is
     * "undefined", no request is made and success is returned at once. Otherwise scanCode uses the
     * existing id. Example: childId null, addChild succeeds, childId becomes resp.data.userId,
     * then scanCode(deviceId).
     */
    internal fun checkChild(deviceId:String){
        if(AppConfig.isNotChild || childId.isNullOrEmpty()){
            //创建档案
            ApiServer.addChild(
                AddChildReq("","","","","",""),
                object : AddChildListener{
                    override fun AddChildSuccess(resp: AddChildResp) {
                        childId = resp.data.userId
                        scanCode(deviceId)
                    }

                    // Failure only shows a toast; childId keeps its previous value.
                    override fun showErr(err: String) {
                        toast(err)
                    }
                }
            )
        }
        else{
            if(childId=="undefined"){
                getCodeSuccess(deviceId)
            }else{
                scanCode(deviceId)
            }
        }
    }

    /**
     * childId!! relies on checkChild having set it; the third request field is the constant "0".
     */
    private fun scanCode(deviceId:String){
        Log.e("DeviceId_scanCode","deviceId:$deviceId"+"childId:$childId")
        //验证 id，判断是否绑定成功
        ApiServer.scanCode(
            ScanAndBindReq(deviceId,childId!!,"0"),
            object : ScanCodeListener {
                // Neither the response nor id is inspected; any success callback opens the dialog,
                // which settles the outcome.
                override fun scanState(scanAndBindResp: ScanAndBindResp,id:String) {
                    showDialog(deviceId)
                }

                override fun showErr(err: String) {
                    toast(err)
                }

            }
        )
    }

    private fun showDialog(deviceId:String){
        // Each of the three callbacks picks a path: close the screen, resume scanning, or return
        // success.
        ScanBindStateDialog(this,deviceId,childId!!,object: ScanBindStateDialog.ScanBindIterface{
            override fun onExit(dialog: Dialog) {
                dialog.dismiss()
                finish()
            }

            override fun onAgainScan(dialog: Dialog) {
                dialog.dismiss()
                // Resumes preview and decoding so another code can be scanned after the dialog
                // closes.
                captureHelper?.restartPreviewAndDecode()
            }

            override fun onSuccess() {
                getCodeSuccess(deviceId)
            }
        }).show()
    }

    /**
     * Sends RESULT_OK with bind_success=true plus "childId" and "deviceId" to the caller, then
     * closes. On the "undefined" branch of checkChild, the childId sent back is the string
     * "undefined".
     */
    private fun getCodeSuccess(deviceId: String){
        val intent = Intent()
        intent.putExtra(KEY_BIND_SUCCESS,true)
        intent.putExtra("childId",childId)
        intent.putExtra("deviceId",deviceId)
        setResult(RESULT_OK,intent)
        finish()
    }


}
