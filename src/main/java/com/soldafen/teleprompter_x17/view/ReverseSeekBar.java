package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that can be turned upside down with the mirrored text; touches follow the flip.
 */
public class ReverseSeekBar extends AppCompatSeekBar {

    public ReverseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        setScaleY(mirror ? -1 : 1);
    }
}
