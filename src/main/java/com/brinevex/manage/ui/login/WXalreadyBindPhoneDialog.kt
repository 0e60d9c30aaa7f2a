/*
 * Full-screen dialog that shows a phone number and lets the user either log in with it or go back
 * and enter another. It works alongside a WXbindPhoneDialog supplied through setDialog. Logging in
 * closes that dialog, then publishes the number from setPhoneNum through
 * Constants.EventBusCmd.wxPhone and a "set_phone_num" EventBus post. Changing the number dismisses
 * only this dialog and clears the other dialog's phone field.
 */
package com.brinevex.manage.ui.login

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brinevex.manage.Constants
import com.brinevex.manage.R
import org.greenrobot.eventbus.EventBus

class WXalreadyBindPhoneDialog :Dialog{

    var tv_login_phone: TextView? =null
    var wXbindPhoneDialog: WXbindPhoneDialog?=null
    var phoneGetNum:String =""

    constructor(context: Context) : this(context, 0)
    /**
     * themeResId is not used, since the style is always FullScreenDialog, and the content fills
     * the whole window.
     */
    constructor(context: Context, themeResId: Int) : super(context, R.style.FullScreenDialog) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.wx_already_bind_phone_layout, null, false)
        setContentView(view)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        initView(view, context)
    }
    private  fun  initView( view: View, context: Context){
        tv_login_phone=view.findViewById<TextView>(R.id.tv_login_phone)
        val tv_change_phone=view.findViewById<TextView>(R.id.tv_change_phone)

        tv_login_phone!!.setOnClickListener {
            if (wXbindPhoneDialog !=null){
                wXbindPhoneDialog!!.dismiss()
            }
            // The number is stored before the post, so subscribers handling "set_phone_num" can
            // read it; it stays empty if setPhoneNum was never called.
            Constants.EventBusCmd.wxPhone=phoneGetNum
            EventBus.getDefault().post("set_phone_num")
            dismiss()
        }

        tv_change_phone.setOnClickListener {
            dismiss()
            if (wXbindPhoneDialog !=null){
                wXbindPhoneDialog!!.getPhoneEditText().setText("")
            }

        }
    }
    /**
     * tv_login_phone is assigned during construction, so this can be called any time after the
     * dialog is built.
     */
    fun setPhoneNum(phone:String){
        phoneGetNum=phone
        tv_login_phone!!.setText("登录$phone")
    }
    fun setDialog(wXbindPhoneDialog: WXbindPhoneDialog ){
        this.wXbindPhoneDialog=wXbindPhoneDialog
    }
}
