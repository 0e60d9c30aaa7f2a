/*
 * Once its view model has been given the launch intent, this splash screen reacts to the actions
 * the model sends. The only action it handles itself is a request to download a new version. For
 * that, it checks for, or asks for, storage write permission. Once permission is granted, it
 * starts UpdateService with the download URL taken from the action's extras. A launcher start that
 * lands on top of an existing task is closed at once, so the running task shows instead of a
 * second splash.
 */
package com.brinevex.manage.ui.splash

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseActivity
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.PermissionRequestCallback
import com.brinevex.manage.ext.hasPermission
import com.brinevex.manage.ext.toast
import com.brinevex.manage.service.UpdateService
import com.blankj.utilcode.util.ActivityUtils
import com.gyf.immersionbar.ImmersionBar

class SplashActivity : BaseActivity(R.layout.splash_activity) {
    override var fullscreen: Boolean = true

    private val model: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init()
        // Attached before model.init(intent), so the action stream is connected to this activity
        // before the model starts its work.
        model.action.attach(this)

        intent.run {
            // A launcher MAIN intent that opens this activity above other activities in an
            // existing task makes it a non-root activity. It then finishes and returns before
            // model.init runs, which leaves the screen that was already open visible.
            if (!isTaskRoot) {
                if (hasCategory(Intent.CATEGORY_LAUNCHER) && !TextUtils.isEmpty(action)
                    && action.equals(Intent.ACTION_MAIN)
                ) {
                    finish()
                    return
                }
            }
        }
        model.init(intent)
    }

    override fun onActionComing(viewAction: ViewAction) {
        super.onActionComing(viewAction)
        when (viewAction.value) {
            SplashViewModel.DOWNLOAD_NEW_VERSION -> {
                val callback = PermissionRequestCallback()
                callback.granted = {
                    ActivityUtils.getTopActivity().startService(Intent(ActivityUtils.getTopActivity(), UpdateService::class.java).apply {
                        // The action must carry an extra bundle, because the !! throws when there
                        // is none. The service is started from whichever activity is on top when
                        // the grant arrives, which is not always this one.
                        putExtra("path", viewAction.extra!!.getString("url"))
                    })
                }
                callback.denied = {
                    toast(R.string.permission_denied)
                }
                callback.explained = {
                    toast(R.string.permission_explained)
                }

                // Below API 23, storage permission is granted at install time, so the else branch
                // starts the download with no prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    when {
                        hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) -> {
                            callback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }

                        else -> {
                            // Routes the permission result to the matching callback
                            // Registered with the registry directly: registerForActivityResult
                            // refuses a resumed activity, and this runs on a button press.
                            activityResultRegistry.register(
                                "update_storage", ActivityResultContracts.RequestPermission()
                            ) { isGranted ->
                                when {
                                    isGranted -> callback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    // If the request was refused but a rationale can still be
                                    // shown, the user may be asked again, so the explained message
                                    // appears. Otherwise, for example after "don't ask again", the
                                    // plain denied message appears.
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) -> callback.explained(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    else -> callback.denied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                }
                            }.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                } else {
                    callback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
    }
}
