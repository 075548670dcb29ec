/*
 * FrameLayout that measures itself square, with its height tied to its width.
 */
package com.briderio.videostatusmaker.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Passing the width spec in place of the height spec makes the frame measure its height
        // under the same constraint as its width, so an exact parent width of 300px yields a
        // 300px-tall frame.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
