/*
 * Adds empty space below RecyclerView items, either below every item or below the single item at
 * one adapter position, depending on which constructor was used.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpaceHeight;
    private int numPosition;
    /**
     * Picks the mode: true spaces every item, false spaces only the item at numPosition.
     */
    private boolean allItem = false;

    public VerticalSpaceItemDecoration(boolean allItem, int verticalSpaceHeight) {
        this.allItem = allItem;
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    /**
     * Leaves allItem false, so only the item at numPosition gets a gap; with numPosition 2 and
     * five items, only the third row is spaced.
     */
    public VerticalSpaceItemDecoration(int verticalSpaceHeight, int numPosition) {
        this.verticalSpaceHeight = verticalSpaceHeight;
        this.numPosition = numPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (allItem) {
            outRect.bottom = verticalSpaceHeight;
        } else {
            // Skips everything when the list has no item at that index; with two items and
            // numPosition 2 no gap is added. Only the bottom edge is set, other sides stay at
            // zero.
            if (parent.getAdapter().getItemCount() > numPosition){
                if (parent.getChildAdapterPosition(view) == numPosition) {
                    outRect.bottom = verticalSpaceHeight;
                }
            }

        }
    }

}
