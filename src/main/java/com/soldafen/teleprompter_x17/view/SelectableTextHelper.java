/*
 * The touch listener records each touch point without consuming it. A long press turns the
 * recorded point into a character offset, widens it to the word there with BreakIterator, and
 * shows the selection as a background span, a handle popup at each end and the action popup above
 * the start. Dragging a handle looks up the offset under the finger and redraws the selection with
 * that end moved. Choosing an action reads the selected text, clears the selection, then reports
 * it. mStart and mEnd are shared by all of these and hold start <= end after each showSelection.
 */
package com.soldafen.teleprompter_x17.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.CopyTextLibrary;

import java.text.BreakIterator;

/**
 * Selects text of a TextView from a long press: the selection is highlighted, two handles move its
 * ends, and a popup offers copy (1), edit (2), mark (3) and complete (4), each reported to the
 * listener as a SelectionInfo. Copy also puts the text on the clipboard.
 */
public class SelectableTextHelper {

    private final TextView mTextView;
    private final int mSelectedColor;
    private final int mCursorHandleColor;
    private final int mCursorHandleSize;
    private OnSelectListener mSelectListener;
    private OnLongClickListener mOnLongClickListener;
    /**
     * One span object is reused, so setting it again moves the highlight rather than adding a
     * second one, and removing it clears the whole highlight.
     */
    private final BackgroundColorSpan mSpan;
    private final CursorHandle mStartHandle;
    private final CursorHandle mEndHandle;
    private final PopupWindow mOperateWindow;
    /**
     * Bounds of the current selection, start inclusive and end exclusive, as setSpan and
     * subSequence use them.
     */
    private int mStart, mEnd;
    private boolean isHide = true;
    /**
     * Last touch point in view coordinates; the long-click handler reads it, so it relies on the
     * touch listener having seen the press first.
     */
    private float mTouchX, mTouchY;

    public interface OnLongClickListener {
        void onlongClick();
    }

    public static class Builder {
        private final TextView mTextView;
        private int mSelectedColor = 0xFFAFE1F4;
        private int mCursorHandleColor = 0xFF1E88E5;
        private float mCursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setSelectedColor(int selectedBgColor) {
            mSelectedColor = selectedBgColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        // Converts dp to pixels: 24 dp at density 2 gives 48 px; the cast drops any fraction.
        mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp * mTextView.getResources().getDisplayMetrics().density);
        mSpan = new BackgroundColorSpan(mSelectedColor);
        mStartHandle = new CursorHandle(true);
        mEndHandle = new CursorHandle(false);
        mOperateWindow = createOperateWindow();
        // Only watches: the view still gets every touch (ReverseTextView handles them itself).
        mTextView.setOnTouchListener((v, event) -> {
            mTouchX = event.getX();
            mTouchY = event.getY();
            // Returning false leaves the event to the view, so its scrolling and the long-click
            // detection still run.
            return false;
        });
        mTextView.setOnLongClickListener(v -> {
            setViewLongClick();
            if (mOnLongClickListener != null) {
                mOnLongClickListener.onlongClick();
            }
            return true;
        });
    }

    public void setSelectListener(OnSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * A click on the text ends the selection.
     */
    public void setViewClick() {
        hideSelection();
    }

    /**
     * Starts a selection on the word at the last touch point.
     */
    public void setViewLongClick() {
        int offset = getOffset(mTouchX, mTouchY);
        if (offset < 0) {
            return;
        }
        CharSequence text = mTextView.getText();
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        // following(offset) gives the first word boundary after the offset and previous() steps
        // back to the one before it: in "hello world" at offset 2, end is 5 and start is 0. An
        // offset at or past the end skips the lookup.
        int end = offset >= text.length() ? BreakIterator.DONE : words.following(offset);
        int start = end == BreakIterator.DONE ? BreakIterator.DONE : words.previous();
        if (start == BreakIterator.DONE || end == BreakIterator.DONE || start >= end) {
            // Fallback to a single character: the offset is clamped into the text, so offset 11 in
            // "hello world" (length 11) selects the final "d", 10..11.
            start = Math.max(0, Math.min(offset, text.length() - 1));
            end = Math.min(start + 1, text.length());
        }
        if (start < end) {
            showSelection(start, end);
        }
    }

    /**
     * The character offset under a point of the view, counting the scrolled-away part.
     */
    private int getOffset(float x, float y) {
        Layout layout = mTextView.getLayout();
        if (layout == null || mTextView.getText().length() == 0) {
            return -1;
        }
        // Touch y is moved into layout coordinates by removing the padding and adding the scroll:
        // y 40 with top padding 10 and scroll 200 looks up layout y 230.
        int line = layout.getLineForVertical((int) (y - mTextView.getTotalPaddingTop() + mTextView.getScrollY()));
        return layout.getOffsetForHorizontal(line, x - mTextView.getTotalPaddingLeft() + mTextView.getScrollX());
    }

    private Spannable getSpannable() {
        if (!(mTextView.getText() instanceof Spannable)) {
            // Rewrapping as SPANNABLE lets the span be attached; setText replaces the text object,
            // so it is read again below.
            mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        }
        return (Spannable) mTextView.getText();
    }

    private void showSelection(int start, int end) {
        mStart = Math.min(start, end);
        mEnd = Math.max(start, end);
        // EXCLUSIVE_EXCLUSIVE keeps the highlight from growing when text is inserted right at
        // either end.
        getSpannable().setSpan(mSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        isHide = false;
        mStartHandle.show();
        mEndHandle.show();
        int[] point = pointOf(mStart);
        int x = Math.max(0, point[0]);
        // The action popup sits at the start character's x, three line heights above the bottom of
        // its line, clamped to 0 so on the first lines it stops at the window's top edge.
        int y = Math.max(0, point[1] - mTextView.getLineHeight() * 3);
        if (mOperateWindow.isShowing()) {
            // Sizes of -1 keep the popup's current size and only move it.
            mOperateWindow.update(x, y, -1, -1);
        } else {
            mOperateWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void hideSelection() {
        // Only spannable text can carry the span, so plain text has nothing to remove.
        if (mTextView.getText() instanceof Spannable) {
            ((Spannable) mTextView.getText()).removeSpan(mSpan);
        }
        isHide = true;
        mStartHandle.dismiss();
        mEndHandle.dismiss();
        mOperateWindow.dismiss();
    }

    /**
     * Where a character offset stands in the window: x of the character, y of its line's bottom.
     */
    private int[] pointOf(int offset) {
        int[] location = new int[2];
        // Starts from the view's place in its window, so the returned point is in window
        // coordinates, as showAtLocation expects.
        mTextView.getLocationInWindow(location);
        Layout layout = mTextView.getLayout();
        if (layout == null) {
            return location;
        }
        int line = layout.getLineForOffset(offset);
        // Layout x becomes window x by adding the padding and subtracting the horizontal scroll,
        // the reverse of getOffset.
        location[0] += (int) layout.getPrimaryHorizontal(offset) + mTextView.getTotalPaddingLeft() - mTextView.getScrollX();
        location[1] += layout.getLineBottom(line) + mTextView.getTotalPaddingTop() - mTextView.getScrollY();
        return location;
    }

    private PopupWindow createOperateWindow() {
        View view = LayoutInflater.from(mTextView.getContext()).inflate(R.layout.layout_operate_windows, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Without clipping the popup may be placed partly past the screen edges.
        window.setClippingEnabled(false);
        view.findViewById(R.id.tv_copy).setOnClickListener(v -> onOperate(1));
        view.findViewById(R.id.tv_edit).setOnClickListener(v -> onOperate(2));
        view.findViewById(R.id.tv_mark).setOnClickListener(v -> onOperate(3));
        view.findViewById(R.id.tv_complete).setOnClickListener(v -> onOperate(4));
        return window;
    }

    private void onOperate(int type) {
        // The text is read before hideSelection; hiding leaves mStart and mEnd untouched, so they
        // are still valid for the listener afterwards.
        String selected = mTextView.getText().subSequence(mStart, mEnd).toString();
        hideSelection();
        if (type == 1) {
            new CopyTextLibrary(mTextView.getContext(), selected).init();
        }
        if (mSelectListener != null) {
            mSelectListener.onTextSelected(new SelectionInfo(type, mStart, mEnd, selected));
        }
    }

    /**
     * A round handle under one end of the selection; dragging it moves that end.
     */
    private class CursorHandle extends View {
        /**
         * True for the handle bound to mStart, false for the one bound to mEnd.
         */
        private final boolean isStart;
        private final PopupWindow window;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CursorHandle(boolean isStart) {
            super(mTextView.getContext());
            this.isStart = isStart;
            paint.setColor(mCursorHandleColor);
            window = new PopupWindow(this, mCursorHandleSize, mCursorHandleSize, false);
            window.setBackgroundDrawable(new ColorDrawable());
            window.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A circle filling the square popup: at 48 px its centre is at 24,24 with radius 24.
            float r = mCursorHandleSize / 2f;
            canvas.drawCircle(r, r, r, paint);
        }

        void show() {
            int[] point = pointOf(isStart ? mStart : mEnd);
            // Centred horizontally on the character, with its top at the line's bottom, so the
            // handle hangs under the text.
            int x = point[0] - mCursorHandleSize / 2;
            if (window.isShowing()) {
                window.update(x, point[1], -1, -1);
            } else {
                window.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, point[1]);
            }
        }

        void dismiss() {
            window.dismiss();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int[] location = new int[2];
                mTextView.getLocationOnScreen(location);
                // Screen coordinates become view coordinates; the handle size is taken off y
                // because the finger is on the handle below the line, so the lookup lands on the
                // line above it.
                int offset = getOffset(event.getRawX() - location[0], event.getRawY() - location[1] - mCursorHandleSize);
                if (offset >= 0) {
                    int other = isStart ? mEnd : mStart;
                    // An offset equal to the other end would give an empty selection, so it is
                    // ignored. Dragging the start handle past the end makes showSelection swap the
                    // bounds, so the finger's position becomes mEnd.
                    if (offset != other) {
                        getSpannable().removeSpan(mSpan);
                        showSelection(isStart ? offset : mStart, isStart ? mEnd : offset);
                    }
                }
            }
            // Every event is consumed so the handle keeps receiving the moves of the drag.
            return true;
        }
    }
}
