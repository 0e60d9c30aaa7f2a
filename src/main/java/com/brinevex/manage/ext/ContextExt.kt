/*
 * Top-level helpers that resolve resources, route to pages, show toasts and loading dialogs, and
 * ask for permissions or activity results, all against the activity that ActivityUtils reports as
 * topmost, so one must exist when they run. Navigation goes through ARouter in go, which the URL
 * and re-login helpers feed with a Bundle of title, url, showToolbar, toolbarBgColor and an
 * optional extra. Permission helpers fill a callback object from a receiver lambda, register a
 * keyed launcher on the activity's result registry and sort refused permissions by the rationale
 * flag. getResultWith runs the multi-permission request first, then launches the intent.
 */
package com.brinevex.manage.ext

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.brinevex.manage.Constants
import com.brinevex.manage.R
import com.brinevex.manage.RouterPath
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.maning.mndialoglibrary.MProgressDialog
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

/**
 * Group labels that requestMultiPermission uses to split refused permissions.
 */
const val DENIED = "DENIED"
const val EXPLAINED = "EXPLAINED"

/**
 * A non-positive id gives "" without a lookup, so the default title 0 in the Int overloads becomes
 * an empty title.
 */
fun getStr(@StringRes resId: Int): String {
    return if (resId > 0) ActivityUtils.getTopActivity().getString(resId) else ""
}

@JvmName("getStrOf")
fun @receiver:StringRes Int.getStr(): String = getStr(this)

fun getColour(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(ActivityUtils.getTopActivity(), resId)
}

val @receiver:ColorRes Int.colour: Int @JvmName("colourOf") get() = getColour(this)

/**
 * Converted by SizeUtils with the screen density, e.g. 16.dp on a density-2 screen gives 32 px.
 */
val Int.dp: Int get() = SizeUtils.dp2px(this.toFloat())

/**
 * The context is captured once, so replace finishes the activity that was on top when go was
 * called, not whatever is on top later.
 */
fun go(path: String, data: Bundle? = null, requestCode: Int = -1, replace: Boolean = false, clear: Boolean = false) {
    val ctx = ActivityUtils.getTopActivity()
    val nav = ARouter.getInstance().build(path)
    data?.run { nav.with(this) }
    // Clearing the task makes the target the only activity left, which is how reLogin drops every
    // screen behind the login page.
    if (clear) nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    nav.navigation(ctx, requestCode, object : NavigationCallback {
        override fun onFound(postcard: Postcard?) {}

        // Called when ARouter has no route for path, so the user sees a toast instead of nothing.
        override fun onLost(postcard: Postcard?) {
            toast(R.string.page_not_found)
        }

        // Finishing is delayed 300 ms after arrival so the caller closes only once the new page
        // has been started.
        override fun onArrival(postcard: Postcard?) {
            ThreadUtils.getMainHandler().postDelayed({
                if (replace) ctx?.finish()
            }, 300)
        }

        override fun onInterrupt(postcard: Postcard?) {}
    })
}

/**
 * @param title 标题
 * @param url 链接
 * @param toolbarBgColor 标题栏背景颜色
 */
fun openUrl(
    @StringRes title: Int = 0,
    url: String,
    toolbarBgColor: Int = -1,
    extra: String? = null
) {
    // Resolves the title resource, then delegates; showToolbar keeps its default of true.
    openUrl(getStr(title), url, toolbarBgColor, extra = extra)
}

fun openUrlWithHeadUrl(
    @StringRes title: Int = 0,
    url: String,
    toolbarBgColor: Int = -1,
    extra: String? = null
) {
    openUrlWithHeadUrl(getStr(title), url, toolbarBgColor, extra = extra)
}

/**
 * @param title 标题
 * @param url 链接
 * @param toolbarBgColor 标题栏背景颜色
 */
fun openUrl(
    title: String = "",
    url: String,
    toolbarBgColor: Int = -1,
    showToolbar: Boolean = true,
    extra: String? = null
) {
    //子版本权限时只通知弹窗，不打开页面
    if (Constant.childVersionRight) {
        EventBus.getDefault().post(Constants.EventBusCmd.OPEN_GET_CHILD_VERSION_DIALOG)
        return
    }
    // The keys here must match what the target page reads; extra is put only when non-null.
    val data = Bundle()
    data.putString("title", title)
    data.putString("url", url)
    data.putBoolean("showToolbar", showToolbar)
    data.putInt("toolbarBgColor", toolbarBgColor)
    extra?.also { data.putString("extra", extra) }
    go(RouterPath.H5.INDEX, data)
}

/**
 * The receiver string becomes the page title.
 */
fun String.openUrl(url: String, extra: String? = null) = openUrl(this, url, extra = extra)

/**
 * Same Bundle as openUrl but without the childVersionRight check, so this always navigates.
 */
fun openUrlWithHeadUrl(
    title: String = "",
    url: String,
    toolbarBgColor: Int = -1,
    showToolbar: Boolean = true,
    extra: String? = null
) {
    val data = Bundle()
    data.putString("title", title)
    data.putString("url", url)
    data.putBoolean("showToolbar", showToolbar)
    data.putInt("toolbarBgColor", toolbarBgColor)
    extra?.also { data.putString("extra", extra) }
    go(RouterPath.H5.INDEX, data)
}

fun reLogin(showTip: Boolean = false) {
    // The toast is queued before logout and navigation so the message is still shown over the
    // login page.
    if (showTip) toast(R.string.login_expired, Toast.LENGTH_LONG)
    AppConfig.logout()
    go(RouterPath.Login.INDEX, clear = true)
}

fun toast(@StringRes msg: Int, duration: Int = Toast.LENGTH_SHORT) {
    toast(getStr(msg), duration)
}

@JvmName("toastOf")
fun @receiver:StringRes Int.toast(duration: Int = Toast.LENGTH_SHORT) = toast(this, duration)

/**
 * Logs first, then posts to the UI thread so it can be called from a background thread; the top
 * activity is looked up again inside the runnable.
 */
fun toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    debug(msg)
    ActivityUtils.getTopActivity().runOnUiThread {
        Toast.makeText(ActivityUtils.getTopActivity(), msg, duration).show()
    }
}

fun Any.toJsonStr(): String {
    return GsonUtils.toJson(this)
}

fun debug(msg: Any?) {
    Logger.d(msg)
}

@JvmName("debugOf")
fun Any?.debug() = debug(this)

/**
 * The dialog is tied to the current top activity; dismissLoading takes no context and closes
 * whatever MProgressDialog is showing.
 */
fun showLoading(msg: String = "") {
    val ctx = ActivityUtils.getTopActivity()
    MProgressDialog.showProgress(ctx, msg)
}

fun dismissLoading() {
    MProgressDialog.dismissProgress()
}

/**
 * 判断是否有某项权限
 *
 * @param permission 权限
 * @return true-有权限
 */
fun Context.hasPermission(permission: String): Boolean {
    // Only an exact PERMISSION_GRANTED counts, so any denied result, including one denied by app
    // ops, gives false.
    return PermissionChecker.checkSelfPermission(
        this,
        permission
    ) == PermissionChecker.PERMISSION_GRANTED
}

/**
 * 请求权限
 */
fun AppCompatActivity.requestPermission(
    permission: String,
    callback: PermissionRequestCallback.() -> Unit
) {
    // The receiver lambda sets up the handlers before any of them can be called.
    val c = PermissionRequestCallback().also(callback)
    // Below API 23 runtime requests do not exist, so the permission is reported as granted without
    // a prompt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission(permission)) {
        // A keyed register works in any lifecycle state, so this may be called on a tap, once RESUMED.
        activityResultRegistry.register("requestPermission", ActivityResultContracts.RequestPermission()) {
            if (it) c.granted(permission)
            else {
                // After a refusal, a true rationale flag means the system will still prompt again
                // and is reported as denied; false, such as after the user chose not to be asked
                // again, goes to explained.
                if (shouldShowRequestPermissionRationale(permission)) c.denied(permission)
                else c.explained(permission)
            }
        }.launch(permission)
    } else {
        c.granted(permission)
    }
}

/**
 * 请求权限
 */
fun Fragment.requestPermission(permission: String, callback: PermissionRequestCallback.() -> Unit) {
    val c = PermissionRequestCallback().also(callback)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !requireContext().hasPermission(permission)) {
        // Registers on the host activity's registry under the same key as the activity variant;
        // the rationale check is the fragment's own.
        requireActivity().activityResultRegistry.register("requestPermission", ActivityResultContracts.RequestPermission()) {
            if (it) c.granted(permission)
            else {
                if (shouldShowRequestPermissionRationale(permission)) c.denied(permission)
                else c.explained(permission)
            }
        }.launch(permission)
    } else {
        c.granted(permission)
    }
}

/**
 * 请求多权限
 */
fun AppCompatActivity.requestMultiPermission(
    permissions: Array<String>,
    callback: MultiPermissionRequestCallback.() -> Unit
) {
    val c = MultiPermissionRequestCallback().also(callback)
    // Below API 23 nothing is registered and allGranted is called at once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) c.allGranted()
    else {
        // A keyed register works in any lifecycle state (ScanActivity asks on a tap, once RESUMED).
        activityResultRegistry.register("requestMultiPermission", ActivityResultContracts.RequestMultiplePermissions()) {
            debug(it)
            // Keeps only refused names, e.g. {CAMERA=true, RECORD_AUDIO=false} gives
            // [RECORD_AUDIO].
            val list = it.filter { e -> !e.value }.keys.toList()
            if (list.isNotEmpty()) {
                val map = list.groupBy {
                    if (shouldShowRequestPermissionRationale(it))
                        DENIED
                    else
                        EXPLAINED
                }
                // Each group's list goes to its matching handler; a group with no members is
                // absent from the map and its handler is skipped.
                map[DENIED]?.run(c.denied)
                map[EXPLAINED]?.run(c.explained)
            } else c.allGranted()
        }.launch(permissions)
    }
}

/**
 * 请求多权限
 */
fun Fragment.requestMultiPermission(
    permissions: Array<String>,
    callback: MultiPermissionRequestCallback.() -> Unit
) {
    val c = MultiPermissionRequestCallback().also(callback)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) c.allGranted()
    else {
        requireActivity().activityResultRegistry.register("requestMultiPermission", ActivityResultContracts.RequestMultiplePermissions()) {
            // Same flow as the activity variant, without the debug log of the result map.
            val list = it.filter { e -> !e.value }.keys.toList()
            if (list.isNotEmpty()) {
                val map = list.groupBy {
                    if (shouldShowRequestPermissionRationale(it))
                        DENIED
                    else
                        EXPLAINED
                }
                map[DENIED]?.run(c.denied)
                map[EXPLAINED]?.run(c.explained)
            } else c.allGranted()
        }.launch(permissions)
    }
}

/**
 * 跳转并获取结果
 */
fun AppCompatActivity.getResultWith(
    permission: Array<String> = arrayOf(),
    intent: Intent,
    callback: (ActivityResult?) -> Unit
) {
    // With no permissions the intent launches at once; otherwise it launches only after every
    // permission is granted.
    if (permission.isNotEmpty()) {
        requestMultiPermission(permission) {
            allGranted = {
                activityResultRegistry.register("getResultWith", ActivityResultContracts.StartActivityForResult()) {
                    callback(it)
                }.launch(intent)
            }
            // Any refusal is reported as a null result, so callers must handle null rather than
            // expect an ActivityResult.
            denied = {
                callback(null)
            }
            explained = {
                callback(null)
            }
        }
    } else {
        activityResultRegistry.register("getResultWith", ActivityResultContracts.StartActivityForResult()) {
            callback(it)
        }.launch(intent)
    }
}

/**
 * 跳转并获取结果
 */
fun Fragment.getResultWith(
    permission: Array<String> = arrayOf(),
    intent: Intent,
    callback: (ActivityResult?) -> Unit
) {
    // Mirrors the activity variant but registers on the host activity's registry through
    // requireActivity, which throws if the fragment is not attached.
    if (permission.isNotEmpty()) {
        requestMultiPermission(permission) {
            allGranted = {
                requireActivity().activityResultRegistry.register("getResultWith", ActivityResultContracts.StartActivityForResult()) {
                    callback(it)
                }.launch(intent)
            }
            denied = {
                callback(null)
            }
            explained = {
                callback(null)
            }
        }
    } else {
        requireActivity().activityResultRegistry.register("getResultWith", ActivityResultContracts.StartActivityForResult()) {
            callback(it)
        }.launch(intent)
    }
}
