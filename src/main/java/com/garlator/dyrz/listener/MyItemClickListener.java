/*
 * Reports a clicked row's view and its position in the list.
 */
package com.garlator.dyrz.listener;

import android.view.View;

public interface MyItemClickListener {
    void onItemClick(View view, int position);
}
