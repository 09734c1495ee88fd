/*
 * Base list adapter that keeps its items in mItems. addListData appends the items, or replaces the
 * list when clear is true, then redraws the whole list; getItemCount follows the list's size.
 */
package com.obvizo.recyclerindicator

import androidx.recyclerview.widget.RecyclerView

abstract class GBBaseAdapter<T, VH : RecyclerView.ViewHolder>(val configs: GBBaseAdapterConfigs) : RecyclerView.Adapter<VH>() {

    protected val mItems = ArrayList<T>()

    fun addListData(items: List<T>, clear: Boolean) {
        if (clear) mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItems.size
}
