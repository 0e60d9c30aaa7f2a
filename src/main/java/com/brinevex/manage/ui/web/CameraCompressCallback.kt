/*
 * Handles the camera activity's result for WebActivity. A null result shows the
 * no-camera-permission toast, and a result other than RESULT_OK does nothing. Otherwise the photo
 * at ImageUtil.takePictureFile is compressed with Luban into that file's own folder. When
 * compression succeeds, the compressed file is converted to Base64, wrapped into a script by
 * H5Constant.CallBack.getCameraResult, and run in the page through WebActivity.execJs.
 */
package com.brinevex.manage.ui.web

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.brinevex.manage.R
import com.brinevex.manage.ext.toast
import com.brinevex.manage.utils.ImageUtil
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 处理拍照后的返回
 */
class CameraCompressCallback(private val activity: WebActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult?) {
        if (null == result) {
            toast(R.string.no_camera_permission)
        } else {
            if (result.resultCode == Activity.RESULT_OK) {
                Luban.with(activity)
                    .setTargetDir(ImageUtil.takePictureFile.parent!!)
                    .load(ImageUtil.takePictureFile.path)
                    .filter(AlwaysCompressPredicate)
                    .setFocusAlpha(false)
                    .setCompressListener(
                        object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File?) {
                                val base64 = ImageUtil.file2Base64(file)
                                val js = H5Constant.CallBack.getCameraResult(
                                    base64,
                                )
                                activity.execJs(js)
                                // Both files are deleted only after the Base64 string already
                                // holds the image, so the page still gets the picture.
                                file?.delete()
                                ImageUtil.takePictureFile.delete()
                            }

                            override fun onError(e: Throwable?) {
                            }
                        },
                    )
                    .launch()
            }
        }
    }
}
