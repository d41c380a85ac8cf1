/*
 * onTouchEvent keeps the state in three fields. pulling is true while a drag resizes the header,
 * refreshing runs from startRefresh() until the caller's stopRefresh(), and lastY holds the
 * previous raw Y. The header's look depends only on the layout height of headerContent, which
 * getHeaderHeight and setHeaderHeight read and write. The header opens and closes by jumping
 * straight to its new height, with no animation. onRefresh is the only listener method this class
 * calls.
 */
package com.ixbevo.smartconfig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;

/**
 * 下拉刷新列表：第一行固定是刷新头，列表在顶部时向下拉动头部变高，
 * 超过头部高度松手即进入刷新状态并回调 onRefresh()，stopRefresh() 收起头部。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header must be dragged taller than this to refresh, and it shows at this height while
     * refreshing.
     */
    private static final int HEADER_HEIGHT_DP = 60;
    // 手指移动距离与头部增高的比例
    private static final float PULL_RATIO = 1.5f;

    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final int headerHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    /**
     * -1 means no gesture is in progress; a MOVE arriving without a DOWN takes its own Y as the
     * start.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // 头部不可点击，数据行的位置从 1 开始
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    // 加载更多: 没有调用者打开它, 这几个方法只记下标志, 没有底部视图
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        headerTime.setText("上次更新: " + time);
    }

    public void autoRefresh() {
        // Opens the header to full height and calls onRefresh at once, with no drag.
        startRefresh();
    }

    public void stopRefresh() {
        // Closes the header at once, with no animation.
        refreshing = false;
        headerHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is screen-based, so the growing header does not move the reference point.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = getHeaderHeight();
                // Pulls only while the first row, the header, is showing. Once the header is open
                // (height > 0), upward moves shrink it too.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    if (!pulling) {
                        // 开始下拉时取消列表自身的按下/点击处理
                        pulling = true;
                        // A copy of the MOVE event turned into ACTION_CANCEL ends ListView's own
                        // press, long-press and scroll tracking.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Example: a 30px move down grows the header by 20px; setHeaderHeight holds it
                    // at 0 or more.
                    setHeaderHeight(height + (int) (dy / PULL_RATIO));
                    if (!refreshing) {
                        // While a refresh runs, the hint keeps its refreshing text.
                        headerHint.setText(getHeaderHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                    }
                    // Consumed, so the list does not scroll while the header changes size.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    // Past full height a refresh starts; otherwise the header returns to full
                    // height if a refresh is running, or closes.
                    if (pullRefreshEnable && getHeaderHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(refreshing ? headerHeight : 0);
                    }
                    // Consumed, because ListView has already received a cancel for this gesture.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在刷新...");
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        // Reads the requested height from the layout params, not the measured one, so it is
        // current right after setHeaderHeight.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Never negative, so pushing up past closed keeps the header at 0.
        params.height = Math.max(height, 0);
        headerContent.setLayoutParams(params);
    }
}
