/*
 * Shows a full-width bottom dialog that, from construction, polls the device-bind query every 2
 * seconds while a 21-second countdown runs, then switches among three layouts: binding in
 * progress, success and error. A result code of 0 shows success, dismisses the dialog 2 seconds
 * later and calls onSuccess; any other code except 70001 shows the error layout, and so does the
 * countdown running out. mTimer, mTimerTask and myCountDownTimer are shared state that every
 * outcome cancels, and dismiss also stops polling. The exit and rescan buttons on the error layout
 * hand the dialog to the caller's callback.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.listenner.QueryDeviceBindListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.ScanAndBindReq
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import java.util.Timer
import java.util.TimerTask

class ScanBindStateDialog : Dialog {

    companion object {
        /**
         * DELAY of 0 makes the first query run at once; PERIOD is the gap in milliseconds between
         * later queries.
         */
        private const val DELAY: Int = 0
        private const val PERIOD: Int = 2000
    }

    private var deviceId = ""
    private var childId = ""
    private var layoutBinding: RelativeLayout? = null
    private var tvTime1: TextView? = null
    private var tvTime2: TextView? = null
    private var layoutBindSuccess: LinearLayout? = null
    private var layoutBindErr: LinearLayout? = null
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Set in the constructor before initView, so it is always initialized when the click and
     * result handlers use it.
     */
    internal lateinit var mScanBindIterface: ScanBindIterface
    private var tvExit: TextView? = null
    private var tvAgainSacan: TextView? = null
    private var myCountDownTimer: MyCountDownTimer? = null

    constructor(
        context: Context,
        deviceId: String,
        childId: String,
        mScanBindIterface: ScanBindIterface
    ) : super(context, R.style.BottomDialogStyle) {
        this.deviceId = deviceId
        this.childId = childId
        this.mScanBindIterface = mScanBindIterface
        // initView starts the countdown and the polling here, so both run from construction,
        // before show is ever called.
        initView()
    }

    private fun initView() {
        setContentView(R.layout.layout_scan_bind_states)
        window!!.run {
            setGravity(Gravity.BOTTOM)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
        setCanceledOnTouchOutside(false)

        //设备绑定
        layoutBinding = findViewById(R.id.layout_binding)
        tvTime1 = findViewById(R.id.tv_time1)
        tvTime2 = findViewById(R.id.tv_time2)


        //绑定成功
        layoutBindSuccess = findViewById(R.id.layout_bind_success)

        //绑定失败
        layoutBindErr = findViewById(R.id.layout_bind_err)
        tvExit = findViewById(R.id.tv_exit)
        tvAgainSacan = findViewById(R.id.tv_again_sacan)

        //倒计时
        myCountDownTimer = MyCountDownTimer(21000, 1000)
        myCountDownTimer!!.start()

        //调用绑定接口
        timeQueryDeviceBind()

        tvExit!!.singleClick {
            mScanBindIterface.onExit(this)
        }

        tvAgainSacan!!.singleClick {
            mScanBindIterface.onAgainScan(this)
        }
    }

    /**
     * Timer runs the task on its own background thread, so queryDeviceBind starts off the main
     * thread; the result handlers switch to the UI thread before touching views.
     */
    private fun timeQueryDeviceBind() {
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                queryDeviceBind(deviceId, childId)
            }
        }
        mTimer!!.schedule(mTimerTask, DELAY.toLong(), PERIOD.toLong())
    }

    /**
     * Dismissing, by whoever and with whatever dismiss listener, also stops polling. mTimer and
     * mTimerTask are set during construction, so they are non-null here.
     */
    override fun dismiss() {
        super.dismiss()
        mTimer!!.cancel()
        mTimerTask!!.cancel()
    }

    /**
     * Inner so it can reach the dialog's views, timers and its own field in the outer class.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Splits the whole seconds into two digits, for example 15000 ms gives 15, shown as
            // "1" and "5", and 7000 ms gives "0" and "7".
            val seconds = (millisUntilFinished / 1000).toInt()
            if (seconds == 20) {
                tvTime1!!.text = "2"
                tvTime2!!.text = "0"
            } else if (seconds >= 10 && seconds < 20) {
                tvTime1!!.text = "1"
                tvTime2!!.text = (seconds - 10).toString()
            } else {
                tvTime1!!.text = "0"
                tvTime2!!.text = seconds.toString()
            }
        }

        /**
         * Timeout path, which stops polling and leaves the same view state as a failed query.
         */
        override fun onFinish() {
            mTimer!!.cancel()
            mTimerTask!!.cancel()
            myCountDownTimer?.cancel()
            layoutBinding!!.gone()
            layoutBindSuccess!!.gone()
            layoutBindErr!!.visible()
        }
    }

    /**
     * onExit and onAgainScan receive the dialog, so the caller decides whether to dismiss it.
     */
    interface ScanBindIterface {
        fun onSuccess()
        fun onExit(bindErrDialog: Dialog)
        fun onAgainScan(bindErrDialog: Dialog)
    }

    private fun queryDeviceBind(deviceId: String, childId: String) {
        Log.e("DeviceId_queryBind", "deviceId:" + deviceId + "childId:" + childId)
        val req = ScanAndBindReq(
            deviceId,
            childId, ""
        )
        ApiServer.queryDeviceBind(req, object : QueryDeviceBindListener {
            override fun queryDeviceBindResult(code: Int) {
                if (code == 0) {
                    ActivityUtils.getTopActivity().runOnUiThread {
                        mTimer!!.cancel()
                        mTimerTask!!.cancel()
                        myCountDownTimer?.cancel()
                        layoutBinding!!.gone()
                        layoutBindSuccess!!.visible()
                        layoutBindErr!!.gone()
                        // Keeps the success layout visible for 2 seconds; dismiss runs before
                        // onSuccess, and it cancels the already cancelled timer again.
                        ThreadUtils.getMainHandler().postDelayed({
                            dismiss()
                            mScanBindIterface.onSuccess()
                        }, 2000)
                    }

                } else if (code != 70001) {
                    ActivityUtils.getTopActivity().runOnUiThread {
                        mTimer!!.cancel()
                        mTimerTask!!.cancel()
                        myCountDownTimer?.cancel()
                        layoutBinding!!.gone()
                        layoutBindSuccess!!.gone()
                        layoutBindErr!!.visible()
                    }
                }

            }
        })
    }


}
