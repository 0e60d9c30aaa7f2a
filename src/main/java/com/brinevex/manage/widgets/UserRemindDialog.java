/*
 * Shows a consent dialog with two texts whose bracketed titles link to policy pages, plus cancel
 * and agree buttons. The constructor keeps the activity and callback; onCreate inflates the
 * layout, blocks dismissal by touching outside and sizes the window; initView wires the buttons to
 * the callback and calls showAgreement to build the linked texts. Each link starts ActivityClear
 * with a page address and a title in its extras. The back key is held back in onKeyDown, so
 * leaving the dialog depends on the caller acting on cancel or agree.
 */
package com.brinevex.manage.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinevex.manage.R;
import com.brinevex.manage.ui.clear.ActivityClear;

public class UserRemindDialog extends Dialog {
    /**
     * Used to size the window, start the linked pages and resolve link colors.
     */
    private Activity activity;
    private TextView tv_remind;
    private TextView tv_remind_protocol;
    private TextView tv_cancle;
    private TextView tv_agree;

    private OnClickInterface mOnClickInterface;

    public UserRemindDialog(Activity activity, OnClickInterface mOnClickInterface) {
        super(activity, R.style.mdialog);
        this.activity = activity;
        this.mOnClickInterface = mOnClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_remind);
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window width is 90% of the display width, so a 1080px display gives 972px.
        lp.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        win.setAttributes(lp);

        initView();
    }

    private void initView() {
        tv_remind = findViewById(R.id.tv_remind);
        tv_remind_protocol = findViewById(R.id.tv_remind_protocol);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_agree = findViewById(R.id.tv_agree);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog; the dialog is passed so the callback can
                // act on it.
                mOnClickInterface.onCancle(UserRemindDialog.this);
            }
        });

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickInterface.onSure(UserRemindDialog.this);
            }
        });

        showAgreement();
    }

    private void showAgreement() {
        // Each text is copied into a SpannableStringBuilder so that spans can be attached before
        // it is set on its view.
        String remind = getContext().getResources().getString(R.string.user_remind);
        //创建字符串
        SpannableStringBuilder mb = new SpannableStringBuilder();
        //向字符串中添加内容
        mb.append(remind);

        // The link covers six characters starting at the first 《, so the string resource must
        // contain 《 and the bracketed title must fill those six characters.
        int index = remind.indexOf("《") ;
        mb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityClear.class);
                intent.putExtra("my_web", "https://policy.example/index1.html");
                intent.putExtra("title", "隐私政策");
                activity.startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(activity, R.color.color_FF007AFF));
                // Links take the blue resource color without the usual underline.
                ds.setUnderlineText(false);
            }
        },index, index+6, 0);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link would not
        // respond.
        tv_remind.setMovementMethod(LinkMovementMethod.getInstance());
        //并设置给该TextView
        tv_remind.setText(mb, TextView.BufferType.SPANNABLE);
        //设置点击事件背景为透明
        tv_remind.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

        String remindProtocol = getContext().getResources().getString(R.string.user_remind_protocol);
        // 创建字符串
        SpannableStringBuilder mbProtocol = new SpannableStringBuilder();
        //向字符串中添加内容
        mbProtocol.append(remindProtocol);
        int point1 = remindProtocol.indexOf("《");
        //设置另一个ClickableSpan
        mbProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityClear.class);
                intent.putExtra("my_web", "https://policy.example/index2.html");
                intent.putExtra("title", "用户协议");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(activity, R.color.color_FF007AFF));
                ds.setUnderlineText(false);
            }
        }, point1, point1 + 6, 0);

        // point2 differs from point1 only when the text holds at least two 《; the first link opens
        // the user agreement page and the last opens the privacy policy page.
        int point2 = remindProtocol.lastIndexOf("《");
        //设置另一个ClickableSpan
        mbProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityClear.class);
                intent.putExtra("my_web", "https://policy.example/index1.html");
                intent.putExtra("title", "隐私政策");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_FF007AFF));
                ds.setUnderlineText(false);
            }
        }, point2, point2 + 6, 0);

        tv_remind_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        //并设置给该TextView
        tv_remind_protocol.setText(mbProtocol, TextView.BufferType.SPANNABLE);
        //设置点击事件背景为透明
        tv_remind_protocol.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the Dialog from handling back, so the back
        // key does not cancel it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnClickInterface {
        void onCancle(Dialog dialog);

        void onSure(Dialog dialog);
    }
}
