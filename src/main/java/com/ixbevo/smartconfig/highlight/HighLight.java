/*
 * Builds a guide overlay in steps. anchor() picks the ViewGroup that will hold it, and
 * addHighLight() queues a target view id, a tip layout and a position callback. show() then
 * inflates every queued tip into one Layer and adds that Layer over the anchor. Positions are
 * worked out only when the Layer lays out: each target's rectangle in anchor coordinates is
 * stored, handed to its callback, and the margins it returns place the tip, while drawing reads
 * the stored rectangles to leave them undimmed. anchor() must come before show() and remove(), and
 * highlights are queued before show(), which inflates tips only for entries already in infos.
 */
package com.ixbevo.smartconfig.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能引导蒙版：在 anchor 上盖一层半透明暗色，空出要高亮的控件，
 * 并把各自的提示布局放在回调给出的位置；remove() 去掉这一层。
 */
public class HighLight {

    public interface OnPosCallback {
        /**
         * @param rightMargin  高亮控件右边到 anchor 右边的距离
         * @param bottomMargin 高亮控件下边到 anchor 下边的距离
         * @param rectF        高亮控件在 anchor 中的位置
         * @param marginInfo   填写提示布局的位置，为 0 的边不参与定位
         */
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Filled in by the callback. When both sides of a pair are non-zero, left wins over right and
     * top wins over bottom.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Per-target state: onLayout rewrites rectF each time and dispatchDraw reads it; show() sets
     * decor.
     */
    private static class ViewPosInfo {
        int viewId;
        int decorLayoutId;
        OnPosCallback callback;
        RectF rectF = new RectF();
        View decor;
    }

    /**
     * ARGB with alpha 0xCC, which is 204 of 255, about 80% opaque black.
     */
    private static final int DIM_COLOR = 0xCC000000;

    private final Context context;
    private ViewGroup anchor;
    private final List<ViewPosInfo> infos = new ArrayList<ViewPosInfo>();
    /**
     * Non-null only while the overlay is attached; show() and remove() use it as the shown flag.
     */
    private Layer layer;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(View anchor) {
        // The cast throws ClassCastException for a view that is not a ViewGroup, because the layer
        // is added to it as a child.
        this.anchor = (ViewGroup) anchor;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback callback) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.decorLayoutId = decorLayoutId;
        info.callback = callback;
        infos.add(info);
        return this;
    }

    public void show() {
        // A second show() while shown does nothing, so tips are never inflated twice.
        if (layer != null) {
            return;
        }
        layer = new Layer(context);
        for (ViewPosInfo info : infos) {
            // 用传入的 Context（Activity）加载，android:onClick 才能找到 Activity 的方法
            info.decor = LayoutInflater.from(context).inflate(info.decorLayoutId, layer, false);
            layer.addView(info.decor);
        }
        // 位置在 layer 布局时计算，所以 anchor 还没布局时也可以调用
        anchor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (layer != null) {
            // Only the layer goes; queued highlights stay in infos, so a later show() inflates
            // their tips again.
            anchor.removeView(layer);
            layer = null;
        }
    }

    /** 蒙版层：画暗色并空出高亮区域，按回调的边距摆放提示布局，吃掉所有触摸 */
    private class Layer extends FrameLayout {

        Layer(Context context) {
            super(context);
            // Being clickable makes the layer's onTouchEvent report every touch as handled, so
            // nothing reaches the views beneath.
            setClickable(true);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The anchor's size, not the layer's, because the callback's margins are measured from
            // the anchor's edges.
            int width = anchor.getWidth();
            int height = anchor.getHeight();
            Rect rect = new Rect();
            for (ViewPosInfo info : infos) {
                View target = anchor.findViewById(info.viewId);
                if (target != null) {
                    // getDrawingRect gives the target's bounds in its own coordinates, and the
                    // offset call moves them into anchor coordinates through each parent in
                    // between.
                    target.getDrawingRect(rect);
                    anchor.offsetDescendantRectToMyCoords(target, rect);
                } else {
                    // A missing target gives an empty rect at 0,0, so no hole is cut and the
                    // callback gets margins equal to the full width and height.
                    rect.setEmpty();
                }
                info.rectF.set(rect);
                MarginInfo margin = new MarginInfo();
                // Example: anchor 1080 wide and target right edge at 900 give a rightMargin of
                // 180.
                info.callback.getPos(width - rect.right, height - rect.bottom, info.rectF, margin);

                View decor = info.decor;
                int w = decor.getMeasuredWidth();
                int h = decor.getMeasuredHeight();
                int x = (int) margin.leftMargin;
                // Example: rightMargin 40, tip 300 wide, anchor 1080 wide give x = 1080 - 40 - 300
                // = 740.
                if (margin.leftMargin == 0 && margin.rightMargin != 0) {
                    x = width - (int) margin.rightMargin - w;
                }
                int y = (int) margin.topMargin;
                if (margin.topMargin == 0 && margin.bottomMargin != 0) {
                    y = height - (int) margin.bottomMargin - h;
                }
                // anchor 坐标换成本层坐标
                x -= getLeft();
                y -= getTop();
                // Uses the sizes measured in FrameLayout's measure pass; the tip's own layout
                // params play no part in its position.
                decor.layout(x, y, x + w, y + h);
            }
            // Redraws so the holes follow the target rects just read.
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Clips every highlight out, dims the rest, then restores, so the tips drawn by super
            // afterwards are not clipped and may lie over the holes.
            canvas.save();
            for (ViewPosInfo info : infos) {
                RectF r = new RectF(info.rectF);
                // rectF is in anchor coordinates and the canvas is in the layer's, so it is
                // shifted by the layer's position.
                r.offset(-getLeft(), -getTop());
                canvas.clipRect(r, Region.Op.DIFFERENCE);
            }
            canvas.drawColor(DIM_COLOR);
            canvas.restore();
            super.dispatchDraw(canvas);
        }
    }
}
