package com.soldafen.teleprompter_x17.view;

/**
 * Told which action of the selection popup was chosen, and on which text.
 */
public interface OnSelectListener {
    void onTextSelected(SelectionInfo info);
}
