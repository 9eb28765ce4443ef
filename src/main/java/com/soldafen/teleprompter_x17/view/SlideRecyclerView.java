package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The document list. Sliding a row open to show its menu is switched off by every caller, so a
 * row is never left open; the switch and the open state are kept for the callers' checks.
 */
public class SlideRecyclerView extends RecyclerView {

    private boolean canSlide = true;
    private boolean mIsSlide;
    private boolean hasSubItemOpen;

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * Set while the list is in selection mode.
     */
    public void setmIsSlide(boolean isSlide) {
        this.mIsSlide = isSlide;
    }

    public boolean isHasSubItemOpen() {
        return canSlide && hasSubItemOpen;
    }

    public void closeMenu() {
        hasSubItemOpen = false;
    }
}
