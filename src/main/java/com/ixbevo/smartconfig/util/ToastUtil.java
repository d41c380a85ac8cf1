/*
 * Keeps one static Toast created with the first caller's context, and later calls only replace its
 * text and show it again.
 */
package com.ixbevo.smartconfig.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
	private static Toast toast;
	/**显示Toast，复用同一个Toast实例*/
	public static void setToastText(Context mContext,String msg){
		if(toast ==null){
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
