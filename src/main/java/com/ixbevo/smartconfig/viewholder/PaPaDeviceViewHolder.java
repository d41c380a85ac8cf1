/*
 * Holds a row view's device name text, state text and device image, each found once per row.
 * getViewHolder keeps the holder in the view's tag, so later calls on a recycled row reuse these
 * lookups instead of searching the view again.
 */
package com.ixbevo.smartconfig.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;

public class PaPaDeviceViewHolder {
    private TextView tv_device_name;
    private TextView tv_device_state;
    private ImageView img_papa;

    public PaPaDeviceViewHolder(View convertView){
        this.tv_device_name =(TextView)convertView.findViewById(R.id.tv_device_name);
        this.tv_device_state = (TextView)convertView.findViewById(R.id.tv_device_state);
        this.img_papa = (ImageView)convertView.findViewById(R.id.img_papa_device);
    }

    public TextView getTv_device_name(){
        return tv_device_name;
    }

    public TextView getTv_device_state(){
        return  tv_device_state;
    }

    public ImageView getImg_papa(){
        return  img_papa;
    }

    public static PaPaDeviceViewHolder getViewHolder(View convertView){
        // The tag must be empty or already hold this type, since any other tag object fails the
        // cast.
        PaPaDeviceViewHolder viewHolder = (PaPaDeviceViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new PaPaDeviceViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        return viewHolder;
    }
}
