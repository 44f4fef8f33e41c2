/*
 * Shows short toasts through a singleton. Each getInstance call replaces the stored context, so a
 * toast uses the context from the latest getInstance.
 */
package com.brivonex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils _instance = null;
    private Context mContext;

    public static ToastUtils getInstance(Context context){
        if (_instance == null){
            _instance = new ToastUtils();
        }
        _instance.mContext = context;
        return _instance;
    }

    public void showShortToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
