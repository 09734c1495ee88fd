/*
 * Settings for GBBaseAdapter, made through Builder. The orientation defaults to vertical, and
 * GBRecyclerView reads it to build its layout manager.
 */
package com.obvizo.recyclerindicator

import android.widget.LinearLayout

class GBBaseAdapterConfigs private constructor(val layoutManagerOrientation: Int) {

    class Builder {
        private var mOrientation = LinearLayout.VERTICAL

        fun setLayoutManagerOrientation(orientation: Int): Builder = apply { mOrientation = orientation }

        fun build(): GBBaseAdapterConfigs = GBBaseAdapterConfigs(mOrientation)
    }
}
