/*
 * Declares a single-method callback that receives a clicked view and an integer position.
 */
package com.welvovio.apps.anilabx3.interfaces;

import android.view.View;

public interface OnItemClickListener {
        void onClick(View view, int position);
    }
