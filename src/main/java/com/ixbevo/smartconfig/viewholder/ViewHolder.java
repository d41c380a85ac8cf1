/*
 * Caches a row's Wi-Fi name, state and signal strength text views and its signal image, each
 * looked up once per row view. getViewHolder stores the holder in the row's tag and returns it
 * from there when the row is recycled.
 */
package com.ixbevo.smartconfig.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;

public  class ViewHolder {
    private TextView wifinameTv;
    private TextView wifistate_tv;
    private ImageView sign_iv;
    private TextView signStrength;

    /**
     * Any id missing from this view leaves its field null, and that field's getter then returns
     * null.
     */
    public ViewHolder(View view) {
        this.wifinameTv = (TextView) view.findViewById(R.id.wifiname_tv);
        this.wifistate_tv = (TextView) view.findViewById(R.id.wifistate_tv);
        this.sign_iv = (ImageView) view.findViewById(R.id.sign_iv);
        this.signStrength = (TextView) view.findViewById(R.id.sign_strength_tv);
    }

    public ImageView getSign_iv() {
        return sign_iv;
    }

    public TextView getWifistate_tv() {
        return wifistate_tv;
    }

    public TextView getWifinameTv() {
        return wifinameTv;
    }

    public TextView getSignStrength() {
        return signStrength;
    }


    public static ViewHolder getViewHolder(View convertView) {
        // A tag of any other type fails this cast.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }
}
