/*
 * Shows a modal error dialog with a single OK button and hands the click back to the caller. The
 * constructor stores the activity and callback, onCreate inflates the layout and sizes the window
 * from the activity's display, and initView wires the OK button to the callback.
 */
package com.brinevex.manage.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinevex.manage.R;

public class ShowLoadingErrDialog extends Dialog {
    private Activity activity;

    private TextView tvOk;

    private OnClickInterface mOnClickInterface;

    public interface OnClickInterface {
        void onClickOk(Dialog dialog);
    }

    public ShowLoadingErrDialog(Activity activity, OnClickInterface mOnClickInterface) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.mOnClickInterface = mOnClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_loading_err);
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window width is 80% of the display width, so a 1080px display gives 864px.
        lp.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        win.setAttributes(lp);

        initView();
    }

    private void initView() {
        tvOk = this.findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not dismiss itself; it passes itself so the callback can do so.
                mOnClickInterface.onClickOk(ShowLoadingErrDialog.this);
            }
        });
    }
}
