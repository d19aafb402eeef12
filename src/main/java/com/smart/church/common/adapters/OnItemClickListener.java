/*
 * Receives clicks from item rows with the tapped view and its layout position.
 */
package com.smart.church.common.adapters;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
