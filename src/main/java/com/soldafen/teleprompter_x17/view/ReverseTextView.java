/*
 * A TextView that scrolls its own text vertically by an integer offset, moved either by a finger
 * drag or by timed auto-scrolling. play() starts a single-thread scheduler that calls
 * makeRefreshing on a background thread every speedFrequency ms. Each tick moves mOffset one pixel
 * and sends a message to a main-looper Handler, which does the scrollTo. The offset stays between
 * -textTopSpace and totalHeight, and each change is reported to ComputeSchedule. Touch input is
 * split into tap, long press and drag, and mirror mode flips the drawn text.
 */
package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReverseTextView extends AppCompatTextView {
    private static final String TAG = "ReverseTextView";
    /**
     * Pixels moved per scheduler tick; at the default 12 ms period that is about 1000 / 12 ≈ 83 px
     * per second.
     */
    private static final int MOVING_PX = 1;
    private static final int MAX_LONG_PRESS_TIME = 500;//长按的时间
    private static final int MIN_DISTANCE = 10;//滑动最小距离
    ScheduledExecutorService executorService;
    private Paint mPaint;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Y of the initial touch, kept fixed for the whole gesture, while mLastMotionY follows each
     * move.
     */
    private float mDownY; // 按下时的位置
    private boolean isMirror = false;
    /**
     * Blank space above the text; its negative is the lowest allowed scroll offset, which shows
     * this space at the top.
     */
    private int textTopSpace;//文本上面空格
    private ComputeSchedule computeSchedule;
    private PlayOverListener playOverListener;
    private boolean isOppositeDirection = false;
    private float textInitialSize;
    /**
     * Current vertical scroll position in pixels. It is written by the scheduler thread and by
     * touch events, and applied on the main thread.
     */
    private int mOffset = 0;
    /**
     * Upper bound of mOffset; setTotalHeight stores it with textTopSpace already added.
     */
    private int totalHeight = 0;
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;
    /**
     * Time of the last tick that moved the offset, so that two ticks in the same millisecond move
     * it only once.
     */
    private long currentMilliSecond = 0;
    private int speedFrequency = 12;//滚动周期(毫秒)，每个周期移动 MOVING_PX


    private boolean isPlaying = false;

    public ReverseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

    }

    public int getSpeedFrequency() {
        return speedFrequency;
    }

    /**
     * Stores the nested-interface listener that onTouchEvent calls on a tap.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setComputeSchedule(ComputeSchedule computeSchedule) {
        this.computeSchedule = computeSchedule;
    }

    public int getTextTopSpace() {
        return textTopSpace;
    }

    public void setTextTopSpace(int textTopSpace) {
        this.textTopSpace = textTopSpace;
        Log.e(TAG, "setTextTopSpace: textTopSpace-->" + textTopSpace);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getmOffset() {
        return mOffset;
    }

    public void setmOffset(int mOffset) {
        Log.e(TAG, "setmOffset: mOffset/textTopSpace-->" + mOffset + "/" + (-textTopSpace));
        // The field keeps the clamped value that is scrolled to and reported.
        if (mOffset < -textTopSpace) {
            mOffset = -textTopSpace;
        }
        this.mOffset = mOffset;
        Log.e(TAG, "setmOffset: -->" + mOffset);
        scrollTo(0, mOffset);
        if (computeSchedule != null) computeSchedule.compute(mOffset);
    }

    public boolean isOppositeDirection() {
        return isOppositeDirection;
    }

    public void setOppositeDirection(boolean oppositeDirection) {
        isOppositeDirection = oppositeDirection;
    }

    public float getTextInitialSize() {
        return textInitialSize;
    }

    public void setTextInitialSize(float textInitialSize) {
        this.textInitialSize = textInitialSize;
    }

    public PlayOverListener getPlayOverListener() {
        return playOverListener;
    }

    public void setPlayOverListener(PlayOverListener playOverListener) {
        this.playOverListener = playOverListener;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * Adds the current textTopSpace, so setTextTopSpace must be called first; e.g. space 300 and
     * height 2000 give a range of -300 to 2300.
     */
    public void setTotalHeight(int totalHeight) {
        Log.e(TAG, "setTotalHeight: 文本之前的高度-->" + totalHeight);
        this.totalHeight = textTopSpace + totalHeight;
        Log.e(TAG, "setTotalHeight: 文本总高度-->" + totalHeight);
    }

    /**
     * Rebuilds the scheduler with the new period: play() starts a new one if playing, otherwise
     * pause() leaves it stopped.
     */
    public void setSpeedFrequency(int speedFrequency) {
        this.speedFrequency = speedFrequency;
        Log.e(TAG, "setSpeedFrequency: 播放频率--》" + speedFrequency);
        endExecutorScan();
        if (isPlaying) play();
        else pause();
    }

    public boolean isMirror() {
        return isMirror;
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
        invalidateView();
    }


    /**
     * invalidate() is only allowed on the UI thread, so other threads request the redraw through
     * postInvalidate().
     */
    public void invalidateView() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //镜像：水平翻转并旋转180度
        if (isMirror) {
            // Mirrors left to right about the centre; combined with the 180 degree view rotation,
            // the net effect is a top-to-bottom flip.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
            setRotation(180);
        } else {
            setRotation(0);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view receives the whole gesture, including the move and up
        // events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mDownY = mLastMotionY;
                handler.removeCallbacks(longClickTask);
                handler.postDelayed(longClickTask, MAX_LONG_PRESS_TIME);//启动长按任务
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // mLastMotionX is only set on down, so this is the total horizontal travel since
                // the finger went down.
                int distanceX = (int) Math.abs(x - mLastMotionX);
                int distanceY = (int) Math.abs(y - mDownY);

                handler.removeCallbacks(longClickTask);//移除长按任务
                // A tap counts only if no long press fired and the finger stayed under 10 px from
                // the down point on both axes.
                if (isLongClick == false && distanceX < MIN_DISTANCE && distanceY < MIN_DISTANCE) {//点击
                    if (onClickListener != null) onClickListener.onClick();
                }
                // Reset here so that the next gesture starts without a long-press flag.
                isLongClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = event.getY();
                // Dragging down gives a positive delta and lowers the offset; e.g. moving from
                // y=100 to 115 takes mOffset from 200 to 185.
                int offsetY = (int) (nowY - mLastMotionY);
                mOffset = mOffset - offsetY;

                if (mOffset < -textTopSpace) {
                    mOffset = -textTopSpace;
                } else if (mOffset > totalHeight) {
                    mOffset = totalHeight;
                }

                // moveY is measured from where the finger went down, so a vertical drag cancels
                // the long press as a horizontal one does.
                mLastMotionY = event.getY();
                scrollTo(0, mOffset);
                if (computeSchedule != null) computeSchedule.compute(mOffset);

                int moveX = (int) Math.abs(event.getX() - mLastMotionX);
                int moveY = (int) Math.abs(event.getY() - mDownY);
                // Once the finger has moved more than 10 px, the pending long press is cancelled;
                // after it has fired, moving no longer affects it.
                if (!isLongClick && (moveX > MIN_DISTANCE || moveY > MIN_DISTANCE)) {//只处理为滑动时
                    handler.removeCallbacks(longClickTask);
                }
                break;
        }
        return true;
    }

    /**
     * Called on the scheduler thread once per tick. It steps one pixel toward totalHeight, or
     * toward -textTopSpace when the direction is reversed, and clamps the result.
     */
    public void makeRefreshing() {

        if (!isOppositeDirection) {
            if (mOffset < totalHeight) {
                if (currentMilliSecond == System.currentTimeMillis()) {
                    Log.e(TAG, "makeRefreshing: 发生抖动*************************");
                } else {
                    currentMilliSecond = System.currentTimeMillis();
                    mOffset = mOffset + MOVING_PX;
                    if (mOffset > totalHeight) {
                        mOffset = totalHeight;
                    }
                    Log.e(TAG, "run: 播放中 mOffset/totalHeight->" + mOffset + "/" + totalHeight);
                    // The scroll itself is done on the main looper by the handler, because this
                    // method runs off the UI thread.
                    handler.sendEmptyMessage(MESSAGE_SCROLL_TO);
                    if (computeSchedule != null) computeSchedule.compute(mOffset);
                }
            } else {
                // At the end it stops the scheduler, waits 2 s, then scrolls back to the start and
                // notifies the listener.
                Log.e(TAG, "run: 播放完成 mOffset->" + mOffset);
                mOffset = -textTopSpace;
                isPlaying = false;
                endExecutorScan();
                handler.postDelayed(() -> {//回到初始位置
                    toStartWith();
                    if (playOverListener != null) playOverListener.onPlayOver();

                }, 2_000);
            }
        } else {
            if (mOffset > -textTopSpace) {
                if (currentMilliSecond == System.currentTimeMillis()) {
                    Log.e(TAG, "makeRefreshing: 发生抖动----------------");
                } else {
                    currentMilliSecond = System.currentTimeMillis();
                    // Reverse playback moves back toward the top space, and is finished once the
                    // offset reaches -textTopSpace.
                    mOffset = mOffset - MOVING_PX;
                    if (mOffset < -textTopSpace) {
                        mOffset = -textTopSpace;
                    }
                    Log.e(TAG, "run: 播放中 mOffset/totalHeight->" + mOffset + "/" + totalHeight);
                    handler.sendEmptyMessage(MESSAGE_SCROLL_TO);
                    if (computeSchedule != null) computeSchedule.compute(mOffset);
                }
            } else {
                Log.e(TAG, "run: 播放完成 mOffset->" + mOffset);
                mOffset = -textTopSpace;
                isPlaying = false;
                endExecutorScan();
                handler.postDelayed(() -> {//回到初始位置
                    toStartWith();
                    if (playOverListener != null) playOverListener.onPlayOver();
                }, 2_000);
            }
        }

    }

    public void play() {
        isPlaying = true;
        // Clears pending handler work, including a pending long press and an end-of-play reset,
        // before ticking starts.
        handler.removeCallbacksAndMessages(null);
        if (getmOffset() >= getTotalHeight()) toStartWith();
        Log.e(TAG, "play: 频率--》" + speedFrequency);
        // The scheduler's first tick comes after 30 ms, then one every speedFrequency ms.
        beginExecutorScan(speedFrequency, 30);
    }

    public void pause() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        endExecutorScan();
    }

    /**
     * Takes the same steps as pause(); it stops all scheduled and posted work.
     */
    public void destroy() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        endExecutorScan();
    }

    private static final int MESSAGE_SCROLL_TO = 10_004;
    /**
     * Fires 500 ms after a touch goes down unless it is cancelled first; setting isLongClick stops
     * the following up event from counting as a tap.
     */
    Runnable longClickTask = new Runnable() {
        @Override
        public void run() {
            isLongClick = true;
            if (onLongClickListener != null) onLongClickListener.onLongClick();
            performHapticFeedback(HapticFeedbackConstants.GESTURE_START, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    };
    private boolean isLongClick = false;

    Handler handler = new Handler(Objects.requireNonNull(Looper.getMainLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Checks isPlaying when the message is handled, so a scroll message still queued after
            // a pause does nothing.
            if (msg.what == MESSAGE_SCROLL_TO && isPlaying) {
                scrollTo(0, mOffset);
            }
        }
    };

    /**
     * 回到起始位置
     */
    public void toStartWith() {
        // Shows the blank top space above the first line, and reports that position.
        mOffset = -textTopSpace;
        scrollTo(0, -textTopSpace);
        if (computeSchedule != null) computeSchedule.compute(mOffset);
    }

    private void beginExecutorScan(long delay, long minPeriod) {
        // Stops any earlier scheduler first, so only one ticks at a time.
        endExecutorScan();
        executorService = Executors.newSingleThreadScheduledExecutor();
        if (null != executorService) {//必须初始化成功后才启用
            executorService.scheduleAtFixedRate(new ScanScheduledExecutor(this), minPeriod, delay, TimeUnit.MILLISECONDS);
        }
    }

    private void endExecutorScan() {
        if (executorService != null) {
            Log.e(TAG, "ScheduledExecutorService endExecutorScan");
            // shutdownNow cancels further periodic runs; the field is then nulled so repeated
            // calls do nothing.
            executorService.shutdownNow();
        }
        executorService = null;
    }

    static class ScanScheduledExecutor implements Runnable {
        /**
         * A weak reference, so the scheduled task does not keep the view reachable.
         */
        WeakReference<ReverseTextView> mFragReference;

        ScanScheduledExecutor(ReverseTextView chosenFrag) {
            mFragReference = new WeakReference<>(chosenFrag);

        }

        @Override
        public void run() {
            // Catches every exception, because an exception thrown from a scheduleAtFixedRate task
            // stops all later runs of it.
            try {
                ReverseTextView chosenFrag = mFragReference.get();
                if (chosenFrag.isPlaying)
                    chosenFrag.makeRefreshing();
            } catch (Exception e) {
                Log.e(TAG, "ScheduledExecutorService e:" + e.toString());
            }
        }
    }

    /**
     * Receives the offset after each change: dragging, playback ticks, setmOffset and toStartWith;
     * during playback it is called on the scheduler thread.
     */
    public interface ComputeSchedule {
        void compute(int currentOffset);
    }


    /**
     * Called on the main thread 2 s after playback reaches its end and the view has scrolled back
     * to the start.
     */
    public interface PlayOverListener {
        void onPlayOver();
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

}
