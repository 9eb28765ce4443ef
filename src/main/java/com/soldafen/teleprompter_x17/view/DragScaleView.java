/*
 * Turns touches on the text view into moves and resizes of its own frame. ACTION_DOWN picks which
 * edges the gesture controls from where it lands, each ACTION_MOVE shifts those edges by the
 * finger's travel through moveBy, and ACTION_UP or ACTION_CANCEL writes the final edges to
 * preferences and tells the listener. Every change stays within the screen size read at
 * construction, less any navigation bar height given to setNavBar.
 */
package com.soldafen.teleprompter_x17.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

/**
 * The small-window frame: a text window inside a RelativeLayout that the user moves by dragging
 * its middle and resizes by dragging an edge or a corner. On release its edges are saved under
 * the message_drag_scale_view_* keys.
 */
public class DragScaleView extends AppCompatTextView {

    /** What a touch moves: flags of the edges, or all of them for a move. */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, CENTER = LEFT | TOP | RIGHT | BOTTOM;

    /**
     * Read from the display metrics in the constructor; they bound every move and give the right
     * and bottom margins.
     */
    public int screenWidth;
    public int screenHeight;
    private int navBarHeight;
    private final int edgeSize;
    private final int minSize;
    private int dragMode;
    private float lastRawX, lastRawY;
    private OnMotionEventListener onMotionEventListener;

    public interface OnMotionEventListener {
        void eventDown(int event);

        void eventUp();
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;
        // A touch within 32 dp of an edge grabs that edge, 64 px at density 2; a resize stops at
        // 96 dp per side, 192 px at density 2.
        edgeSize = (int) (32 * density);
        minSize = (int) (96 * density);
    }

    public void setOnMotionEventListener(OnMotionEventListener onMotionEventListener) {
        this.onMotionEventListener = onMotionEventListener;
    }

    /**
     * The window keeps above a navigation bar of this height at the bottom.
     */
    public void setNavBar(boolean hasNavBar, int navBarHeight) {
        this.navBarHeight = hasNavBar ? navBarHeight : 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The mode is fixed for the whole gesture, so a drag that starts on an edge keeps
                // resizing it even after the finger leaves that edge.
                dragMode = modeAt(event.getX(), event.getY());
                if (onMotionEventListener != null) {
                    onMotionEventListener.eventDown(dragMode);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen based and don't shift as the view moves, unlike getX
                // and getY, so the delta stays right while the view follows the finger.
                int dx = (int) (event.getRawX() - lastRawX);
                int dy = (int) (event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                moveBy(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The edges at release are written to the teleprompter_x17 preferences file, one
                // key per edge.
                SharedPreferencesUtils.putInt("teleprompter_x17", "message_drag_scale_view_left", getLeft());
                SharedPreferencesUtils.putInt("teleprompter_x17", "message_drag_scale_view_top", getTop());
                SharedPreferencesUtils.putInt("teleprompter_x17", "message_drag_scale_view_right", getRight());
                SharedPreferencesUtils.putInt("teleprompter_x17", "message_drag_scale_view_bottom", getBottom());
                if (onMotionEventListener != null) {
                    onMotionEventListener.eventUp();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int modeAt(float x, float y) {
        int mode = 0;
        if (x < edgeSize) mode |= LEFT;
        if (x > getWidth() - edgeSize) mode |= RIGHT;
        if (y < edgeSize) mode |= TOP;
        if (y > getHeight() - edgeSize) mode |= BOTTOM;
        // A touch away from every edge gives CENTER, a move; one near a corner gives two flags, so
        // x = 10, y = 10 with a 64 px edge is LEFT | TOP, 3.
        return mode == 0 ? CENTER : mode;
    }

    /**
     * Moves the dragged edges, keeping the window on the screen and no smaller than its minimum.
     */
    private void moveBy(int dx, int dy) {
        int maxBottom = screenHeight - navBarHeight;
        int left = getLeft(), top = getTop(), right = getRight(), bottom = getBottom();
        if (dragMode == CENTER) {
            // The shift is clamped so no edge leaves the screen: with left 100, right 500,
            // screenWidth 1080 and dx 700, dx becomes 580, giving left 680 and right 1080.
            dx = Math.max(-left, Math.min(dx, screenWidth - right));
            dy = Math.max(-top, Math.min(dy, maxBottom - bottom));
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        } else {
            // Each dragged edge stops at the screen border and at minSize from the opposite edge:
            // with right 500 and minSize 192, dragging left to 400 leaves it at 308.
            if ((dragMode & LEFT) != 0) left = Math.max(0, Math.min(left + dx, right - minSize));
            if ((dragMode & RIGHT) != 0) right = Math.min(screenWidth, Math.max(right + dx, left + minSize));
            if ((dragMode & TOP) != 0) top = Math.max(0, Math.min(top + dy, bottom - minSize));
            if ((dragMode & BOTTOM) != 0) bottom = Math.min(maxBottom, Math.max(bottom + dy, top + minSize));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT on both axes the size comes from the margins; the bottom margin is
        // taken from screenHeight, so a navigation bar shows up as extra bottom margin.
        params.setMargins(left, top, screenWidth - right, screenHeight - bottom);
        setLayoutParams(params);
        // layout places the view at once, before the layout pass that the new params request.
        layout(left, top, right, bottom);
    }
}
