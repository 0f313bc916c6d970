/*
 * Lets SwipeViewHolder rows in a RecyclerView be dragged left to reveal a strip getAddWidth()
 * pixels wide, and snaps each row open or closed on release. onInterceptTouchEvent picks the row
 * under the finger, closes a row left open (mChecked) when the touch lands elsewhere, and claims a
 * gesture once horizontal motion passes the touch slop. onTouchEvent then follows the finger with
 * scrollX, and on up or cancel chooses a side from the position and the fling velocity, animating
 * it through autoScroll. A Handler can also open the row by itself after a long press. ACTION_DOWN
 * resets the per-gesture flags.
 */
package com.peldato.swipeitem;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 *  自动收缩版本
 */

public class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

    public static final int LEFT = ItemTouchHelper.LEFT;

    public static final int RIGHT = ItemTouchHelper.RIGHT;

    float mDx, mDy;

    /**
     * Set by the handler when the long-press delay elapses. While it is true, moves are claimed
     * but do not drag the row until the finger passes the slop.
     */
    private boolean mInLongPress;

    /**
     * Set when a down lands inside the already open row, so that releasing without dragging closes
     * it.
     */
    private boolean reset;

    private SwipeViewHolder mSelected = null;

    private RecyclerView mRecyclerView;

    private ScrollerCompat mScroller;

    private VelocityTracker mVelocityTracker;

    private final Handler mHandler;

    private static final int LONG_PRESS_START = 0;

    private static final int LONG_PRESS_CONTINUE = 1;


    /**
     * The row left open after the last gesture. It is cleared whenever that row is closed.
     */
    private SwipeViewHolder mChecked = null;

    float mSelectedStartX;


    float mSelectedStartY;

    private int mSlop;

    /**
     * Holds the row's scrollX when the drag starts, with -1 meaning it has not been captured yet.
     * It is shifted on overshoot so that a reversed drag responds at once.
     */
    private float mInitialLocalX;
    private float mInitialTouchX;
    private float mInitialTouchY;

    /**
     * Set when a down only closed another open row. The whole gesture is then consumed and
     * onTouchEvent ignores it.
     */
    private boolean isIntercept;

    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * LONG_PRESS_START starts the reveal only for a closed row (scrollX 0). LONG_PRESS_CONTINUE
     * then adds 4 px every 10 ms and clamps at getAddWidth(), so a width of 100 opens in 25 steps,
     * about 250 ms.
     */
    private class LongPressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LONG_PRESS_START:
                    mInLongPress = true;
                    if (mSelected != null && mSelected.itemView.getScrollX() == 0){
                        sendEmptyMessageDelayed(LONG_PRESS_CONTINUE, 10);
                    }
                    break;
                case LONG_PRESS_CONTINUE:
                    if (mSelected != null){
                        if (mSelected.itemView.getScrollX() + 4 >= mSelected.getAddWidth()){
                            mSelected.itemView.setScrollX(mSelected.getAddWidth());
                        } else {
                            mSelected.itemView.setScrollX(mSelected.itemView.getScrollX() + 4);
                            sendEmptyMessageDelayed(LONG_PRESS_CONTINUE, 10);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public OnSwipeItemTouchListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mHandler = new LongPressHandler();
        mSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A negative adapter position means the open row is no longer in the adapter, so
                // it is forgotten rather than animated closed.
                if (mChecked != null && mChecked.getAdapterPosition() < 0) {
                    mChecked = null;
                }

                mSelected = null;
                mInLongPress = false;
                reset = false;
                // Drops any long-press message still pending from the previous gesture.
                mHandler.removeCallbacksAndMessages(null);
                isIntercept = false;
                mInitialTouchX = event.getX();
                mInitialLocalX = -1;
                mInitialTouchY = event.getY();
                obtainVelocityTracker();
                View child = mRecyclerView.findChildViewUnder(mInitialTouchX, mInitialTouchY);
                if (child != null && mRecyclerView.getChildViewHolder(child) instanceof SwipeViewHolder) {
                    mSelected = (SwipeViewHolder) mRecyclerView.getChildViewHolder(child);
                    // Stops ancestors such as scrolling containers from taking over the horizontal
                    // drag.
                    mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Touching a different row, or empty space, closes the open row and swallows the
                // gesture. Touching the open row itself marks it so that release closes it.
                if (mChecked != null) {
                    if (mSelected != mChecked) {
                        isIntercept = true;
                        autoScroll(ItemTouchHelper.RIGHT, mChecked);
                        mChecked = null;
                        return true;
                    } else {
                        View v = mChecked.itemView;
                        // Maps the touch into the row's content coordinates. For example, touch x
                        // 250 with scrollX 100 and left 0 gives 350, which is inside a 400-wide
                        // row.
                        float localX = mInitialTouchX + v.getScrollX() - v.getLeft();
                        float localY = mInitialTouchY + v.getScrollY() - v.getTop();
                        if (localX >= 0 && localX < v.getWidth() && localY >= 0 &&
                                localY < v.getHeight()) {
                            reset = true;
                            return true;
                        }
                    }
                }

                if (mSelected != null){
                    if (mSelected.isAutoLongPressSwipe()){
                        // getDownTime and sendEmptyMessageAtTime share the uptime clock, so the
                        // message fires after the tap timeout plus the long-press timeout.
                        mHandler.sendEmptyMessageAtTime(LONG_PRESS_START, event.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacksAndMessages(null);
                releaseVelocityTracker();
                mSelected = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the gesture is flagged, every move is claimed so that the RecyclerView does
                // not scroll.
                if (isIntercept || reset || mInLongPress) {
                    return true;
                }
                if (mSelected == null) {
                    return false;
                }

                if (mVelocityTracker == null) {
                    return false;
                }

                float dx = event.getX() - mInitialTouchX;
                float dy = event.getY() - mInitialTouchY;

                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);

                // Motion past the slop on either axis cancels a pending long press.
                if (absDx > mSlop || absDy > mSlop) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                // Only a horizontal-dominant move past the slop is claimed. With slop 8, dx 20 and
                // dy 30 leaves the gesture to vertical scrolling.
                if (absDx < mSlop) {
                    return false;
                }
                if (absDx < absDy) {
                    releaseVelocityTracker();
                    return false;
                }
                return true;
        }
        // For down, up and cancel, the gesture is claimed only if a long press has begun.
        return mInLongPress;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (isIntercept) return;

        int action = MotionEventCompat.getActionMasked(event);

        if (mVelocityTracker != null){
            mVelocityTracker.addMovement(event);
        }

        switch (action){
            case MotionEvent.ACTION_MOVE:{
                float dx = event.getX() - mInitialTouchX;
                // Moving past the slop turns a long press or a pending reset into an ordinary
                // drag.
                if (Math.abs(dx) > mSlop){
                    reset = false;
                    mHandler.removeCallbacksAndMessages(null);
                    mInLongPress = false;
                }
                if (!mInLongPress){
                    if (mInitialLocalX == -1){
                        mInitialLocalX = mSelected.itemView.getScrollX();
                    }
                    // scrollX is the starting offset minus dx, clamped to 0..addWidth, and the
                    // clamp moves the start by the overshoot. With width 100, start 0 and dx -130,
                    // scrollX clamps to 100 and the start becomes -30, so dx -120 then gives 90.
                    if ((dx > 0 && mSelected.itemView.getScrollX() >= 0) || dx < 0 && mSelected.itemView.getScrollX() <= mSelected.getAddWidth()){
                        float localX = mInitialLocalX;
                        int scrollX = (int) -(dx - localX);
                        if (scrollX < 0){
                            mInitialLocalX = localX + (-scrollX);
                            scrollX = 0;
                        } else if (scrollX > mSelected.getAddWidth()){
                            mInitialLocalX += mSelected.getAddWidth() - scrollX;
                            scrollX = mSelected.getAddWidth();
                        }
                        mSelected.itemView.setScrollX(scrollX);
                    }
                }
            break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                // A tap on the open row closes it.
                if (reset) {
                    autoScroll(ItemTouchHelper.RIGHT, mChecked);
                    mChecked = null;
                } else {
                    if (mVelocityTracker != null)
                        mVelocityTracker.computeCurrentVelocity(1);
                    int des = mSelected.itemView.getScrollX() < mSelected.getAddWidth() / 2 ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    int d = vx > 0 ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
                    vx = Math.abs(vx);
                    if (vx > 0.08 && vx > Math.abs(vy)){
                        des = d;
                    }
                    autoScroll(des, mSelected);
                    // Only a row snapped open is remembered, so the next touch elsewhere can close
                    // it.
                    if (des == ItemTouchHelper.LEFT){
                        mChecked = mSelected;
                    } else {
                        mChecked = null;
                    }
                }
                mHandler.removeCallbacksAndMessages(null);
                mSelected = null;
                releaseVelocityTracker();
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When a child disallows interception, any open row is closed.
        if (!disallowIntercept){
            return;
        }
        if (mChecked != null) {
            autoScroll(ItemTouchHelper.RIGHT, mChecked);
            mChecked = null;
        }
    }

    /**
     * RIGHT closes the row (scrollX 0) and any other direction opens it fully. A null holder is
     * ignored.
     */
    private void autoScroll(int direction, SwipeViewHolder holder) {
        if (holder == null) {
            return;
        }
        int des;
        if (direction == ItemTouchHelper.RIGHT) {
            des = 0;
        } else {
            des = holder.getAddWidth();
        }

        ObjectAnimator animator = ObjectAnimator.ofInt(holder.itemView, "ScrollX", holder.itemView.getScrollX(), des);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        // Duration scales with distance, so a full width takes 100 ms. Moving from 30 to 100 with
        // width 100 takes 70 ms.
        long duration = (long) (Math.abs(des - holder.itemView.getScrollX()) * 100f / holder.getAddWidth());
        animator.setDuration(duration);
        animator.start();
    }

    private void obtainVelocityTracker() {
        if (null != mVelocityTracker) {
            // Recycles any earlier tracker before replacing it, so none is leaked.
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            // Nulling the field marks that no tracker is active, which the null checks elsewhere
            // rely on.
            mVelocityTracker = null;
        }
    }
}
