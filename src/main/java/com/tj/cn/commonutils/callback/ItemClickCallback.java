package com.tj.cn.commonutils.callback;

import android.view.View;

/**
 * List item events raised by adapters.
 */
public interface ItemClickCallback {

    void onTip(int position);

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
