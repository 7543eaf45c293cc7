/*
 * Callback pair for taps and long presses on a list row's view.
 */
package com.calnelio.base.ui.adapter.listener;

import android.view.View;

/**
 * Row clicks of a list; position is the adapter position of the row.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
