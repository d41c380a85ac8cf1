/*
 * setItems fills a vertical LinearLayout with one fixed-height TextView row per item, with offset
 * blank rows before and after. onMeasure makes the view exactly 2*offset+1 rows tall, so the
 * middle row is the selection. On release, onTouchEvent starts restCheck, which compares scrollY
 * every 50 ms until it stops changing; settle() then snaps to the nearest row and reports it.
 * Because of the leading blank rows, scrollY / itemHeight is the item index directly.
 */
package com.ixbevo.smartconfig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直 ScrollView 里一列等高的行，上下各留 offset 个空行；
 * 滚动停下后对齐到最近的一行，并把中间一行的条目回调给监听器。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * With density 2.0 a 40dp row is 80px; adding 0.5f rounds the scaled value.
     */
    private static final int ROW_HEIGHT_DP = 40;
    private static final int REST_CHECK_DELAY = 50;

    private final LinearLayout container;
    private final int itemHeight;
    private List<String> items = new ArrayList<String>();
    /**
     * The default of 1 gives a three-row view.
     */
    private int offset = 1;
    private OnWheelViewListener listener;
    private int lastScrollY;
    private boolean flinging;

    // 比较两次的 scrollY，不再变化即认为停下
    private final Runnable restCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                // The view is still scrolling, so it checks again after another 50 ms.
                postDelayed(this, REST_CHECK_DELAY);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 上下空行数，需在 setItems 之前调用 */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // A copy, so later changes to the caller's list do not shift the indexes that settle()
        // reports.
        items = new ArrayList<String>(list);
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
        for (String item : items) {
            addRow(item);
        }
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void addRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    /**
     * Example: offset 1 with 80px rows gives a view exactly 240px tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为 offset * 2 + 1 行，中间一行即选中行
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels any pending check, so a settle cannot snap the wheel while the
            // finger is down.
            removeCallbacks(restCheck);
        }
        // Cleared before each event; on a fast release, super.onTouchEvent calls fling(), which
        // sets it again.
        flinging = false;
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 没有惯性滑动时马上对齐；惯性滑动时等 scrollY 不再变化
            lastScrollY = getScrollY();
            removeCallbacks(restCheck);
            // lastScrollY is the baseline for the first comparison; without a fling the check runs
            // once, sees no change and settles.
            if (flinging) {
                postDelayed(restCheck, REST_CHECK_DELAY);
            } else {
                post(restCheck);
            }
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // Set after super.fling, so onTouchEvent, which called this, sees it when
        // super.onTouchEvent returns.
        flinging = true;
    }

    // 对齐到最近的一行并回调中间一行的条目
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Example: rows 80px and scrollY 130 give 1.625, which rounds to index 2, so the wheel
        // scrolls to 160.
        int index = Math.round(getScrollY() / (float) itemHeight);
        // Clamped, so overscroll at either end still picks the first or last item.
        index = Math.max(0, Math.min(index, items.size() - 1));
        // smoothScrollTo changes scrollY but posts no new check, so the snap does not call the
        // listener a second time.
        smoothScrollTo(0, index * itemHeight);
        if (listener != null) {
            // Called on every settle, even when the index has not changed.
            listener.onSelected(index, items.get(index));
        }
    }
}
