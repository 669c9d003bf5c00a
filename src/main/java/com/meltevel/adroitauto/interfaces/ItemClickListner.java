/*
 * Callback for a click, passing the clicked view and its position.
 */
package com.meltevel.adroitauto.interfaces;

import android.view.View;

public interface ItemClickListner {
    void onItemClick(View v, int position);
}
