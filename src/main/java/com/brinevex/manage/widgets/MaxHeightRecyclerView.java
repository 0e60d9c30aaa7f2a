/*
 * Caps a RecyclerView's height at the android:maxHeight value from its layout attributes. The
 * attribute-taking constructors read that value once, and onMeasure then replaces the parent's
 * height constraint with an at-most limit before normal measuring runs.
 */
package com.brinevex.manage.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.brinevex.manage.R;

public class MaxHeightRecyclerView extends RecyclerView{

    /**
     * Cap in pixels; it stays 0, meaning no cap, when the attribute is absent or the Context-only
     * constructor is used.
     */
    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        mMaxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_android_maxHeight, mMaxHeight);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // For example, a 600px cap gives AT_MOST 600, so the list grows with its items but stops
        // at 600px.
        if (mMaxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
