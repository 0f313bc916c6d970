/*
 * Checks in Robolectric that a one-row RecyclerView with OnSwipeItemTouchListener lays the delete
 * view of a SwipeViewHolder beside the row's content and slides the row by touch. The test builds
 * the list and measures and lays it out by hand at 300 by 400. It then feeds touch events through
 * the touch helper: a drag left that follows the finger and settles at the delete width, then a
 * tap below the row that closes it.
 */
package com.peldato.swipeitem;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldato.ws1n.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A device-list row: swiping it left reveals the delete view laid past its right edge. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRowTest {

    /**
     * The list width, and the delete view's width, which the row must report as its added width.
     */
    private static final int WIDTH = 300, DELETE = 80;
    /**
     * Set in onCreateViewHolder. With an item count of one, it is the only row the list creates.
     */
    private SwipeViewHolder row;

    private void touch(RecyclerView list, int action, float x, float y) {
        // Down time and event time are both the current uptime. The event is recycled once the
        // list has dispatched it, and TestHost.idleFor(20) runs before the next event.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        TestHost.idleFor(20);
    }

    @Test
    public void dragLeftRevealsTheAddedViewAndATouchElsewhereClosesIt() {
        RecyclerView list = new RecyclerView(TestHost.context());
        list.setLayoutManager(new LinearLayoutManager(TestHost.context()));
        list.setAdapter(new RecyclerView.Adapter<SwipeViewHolder>() {
            @Override
            public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView content = new TextView(parent.getContext());
                // The content fills the row's width and is 60 tall, which sets the row height the
                // delete view must match.
                content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                TextView delete = new TextView(parent.getContext());
                delete.setLayoutParams(new ViewGroup.LayoutParams(DELETE, ViewGroup.LayoutParams.MATCH_PARENT));
                row = new SwipeViewHolder(new SwipeViewHolder.SwipeHelper(content, true, new View[]{delete}));
                return row;
            }

            @Override
            public void onBindViewHolder(SwipeViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        list.addOnItemTouchListener(new OnSwipeItemTouchListener(list));
        // Gives the list a parent before it is measured and laid out by hand.
        new FrameLayout(TestHost.context()).addView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, WIDTH, 400);

        ViewGroup item = (ViewGroup) row.itemView;
        assertEquals(WIDTH, item.getChildAt(0).getWidth());
        // The delete view starts at the row's right edge, so at scroll 0 it lies outside the
        // visible width.
        assertEquals(WIDTH, item.getChildAt(1).getLeft());
        // The delete view asks for MATCH_PARENT height and comes out as tall as the 60-tall
        // content.
        assertEquals(60, item.getChildAt(1).getHeight());
        assertEquals(DELETE, row.getAddWidth());

        touch(list, MotionEvent.ACTION_DOWN, 250, 20);
        touch(list, MotionEvent.ACTION_MOVE, 220, 20);
        touch(list, MotionEvent.ACTION_MOVE, 190, 20);
        // From the down at 250 to the move at 190 the row has scrolled 60, the full distance, so
        // it follows the finger.
        assertEquals(250 - 190, item.getScrollX());
        touch(list, MotionEvent.ACTION_MOVE, 160, 20);
        touch(list, MotionEvent.ACTION_UP, 160, 20);
        TestHost.idleFor(500);
        // In all the finger moved 90 left, more than the 80-wide delete view, yet after release
        // and 500 of idle time the row rests at exactly 80.
        assertEquals(DELETE, item.getScrollX());

        // y 200 lies below the 60-tall row, so this tap is outside it. After 500 of idle time the
        // row is back at scroll 0.
        touch(list, MotionEvent.ACTION_DOWN, 100, 200);
        touch(list, MotionEvent.ACTION_UP, 100, 200);
        TestHost.idleFor(500);
        assertEquals(0, item.getScrollX());
    }
}
