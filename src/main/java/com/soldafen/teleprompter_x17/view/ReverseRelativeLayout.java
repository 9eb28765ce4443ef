package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A panel that can be turned upside down with the mirrored text, children and touches included.
 */
public class ReverseRelativeLayout extends RelativeLayout {

    public ReverseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        setScaleY(mirror ? -1 : 1);
    }
}
