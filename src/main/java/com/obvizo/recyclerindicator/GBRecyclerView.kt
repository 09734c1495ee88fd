/*
 * RecyclerView whose adapter setter also installs a LinearLayoutManager built from the adapter's
 * configs.
 */
package com.obvizo.recyclerindicator

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GBRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** Lays the list out in the adapter's configured orientation. */
    fun setGBAdapter(adapter: GBBaseAdapter<*, *>) {
        // The layout manager is set before the adapter and is never reversed, so items are laid
        // out in the configured direction from the first pass.
        layoutManager = LinearLayoutManager(context, adapter.configs.layoutManagerOrientation, false)
        this.adapter = adapter
    }
}
