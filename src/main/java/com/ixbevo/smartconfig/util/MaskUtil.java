/*
 * Shows a full-screen overlay when the "first" preference is true or absent. It inflates the given
 * layout, puts a mutable copy of a drawable with one pixel cleared into an image view, and adds
 * the layout to the window manager as a system alert window. The static fields are overwritten by
 * each such call, and a tap on the overlay removes it.
 */
package com.ixbevo.smartconfig.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class MaskUtil {


    /**
     * Image view of the most recently built overlay; assigned only when the preference check
     * passes.
     */
    private static ImageView img;
    private static View menbanView;

    /**
     * The same int, bright, serves both as the drawable resource to decode and as the id of the
     * image view to look up.
     */
    public static void mengban(final WindowManager windowManager, Context context, int menban, int bright) {
        SharedPreferences sp = context.getSharedPreferences("menban", Context.MODE_PRIVATE);
        boolean first_run = sp.getBoolean("first", true);
        if (first_run) {
            menbanView = View.inflate(context, menban, null);//menban是蒙版的布局
                // A decoded resource is immutable; the canvas and setPixel need a mutable copy
                Bitmap cBitmap = BitmapFactory.decodeResource(context.getResources(), bright).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(cBitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(cBitmap, new Matrix(), paint);
                //把目标视图宽高对应位置的像素设为透明, kept inside the bitmap, and show the bitmap in that view
                img = (ImageView) menbanView.findViewById(bright);
                 // An inflated view that has not been laid out reports width and height 0, so on a
                 // 200x100 bitmap pixel (0,0) is cleared; the min calls cap x at 199 and y at 99.
                 cBitmap.setPixel(Math.min(img.getWidth(), cBitmap.getWidth() - 1), Math.min(img.getHeight(), cBitmap.getHeight() - 1), Color.TRANSPARENT);
                img.setImageBitmap(cBitmap);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            // Sized to the whole default display and anchored top-left by the gravity set above.
            layoutParams.width = windowManager.getDefaultDisplay().getWidth();
            layoutParams.height = windowManager.getDefaultDisplay().getHeight();
            windowManager.addView(menbanView, layoutParams);
            menbanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere removes the overlay tapped, not the one the static field
                    // holds since a later call.
                    windowManager.removeView(view);
                }
            });
        }
    }

}
