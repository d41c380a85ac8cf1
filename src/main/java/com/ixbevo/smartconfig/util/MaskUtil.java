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


    private static ImageView img;
    private static View menbanView;

    /**
     * Shows the overlay only while the "first" flag in the "menban" preferences is true or unset;
     * bright is used as both a drawable and a view id.
     */
    public static void mengban(final WindowManager windowManager, Context context, int menban, int bright) {
        SharedPreferences sp = context.getSharedPreferences("menban", context.MODE_PRIVATE);
        boolean first_run = sp.getBoolean("first", true);
        if (first_run) {
            menbanView = View.inflate(context, menban, null);//menban是蒙版的布局
                Bitmap cBitmap = BitmapFactory.decodeResource(context.getResources(), bright);
                Canvas canvas = new Canvas(cBitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(cBitmap, new Matrix(), paint);
                //把目标视图宽高对应位置的像素设为透明
                 cBitmap.setPixel(menbanView.findViewById(bright).getWidth(), menbanView.findViewById(bright).getHeight(), Color.TRANSPARENT);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // This window type needs the system alert window permission, or addView fails.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Top-left gravity plus full display size makes the overlay cover the whole screen.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            layoutParams.width = windowManager.getDefaultDisplay().getWidth();
            layoutParams.height = windowManager.getDefaultDisplay().getHeight();
            windowManager.addView(menbanView, layoutParams);
            menbanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere removes the overlay held in the static field.
                    windowManager.removeView(menbanView);
                }
            });
        }
    }

}
