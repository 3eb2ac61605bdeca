// Stand-in for BaseViewHolder of the BRVAH 2.x library, which no registry here serves: only the
// members this app calls, written from its callers.
package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The library's holder is built from the view alone, but this one also needs its adapter.
 */
open class BaseViewHolder(view: View, private val adapter: BaseQuickAdapter<*, *>) : RecyclerView.ViewHolder(view) {

    fun setText(viewId: Int, text: CharSequence?): BaseViewHolder {
        itemView.findViewById<TextView>(viewId).text = text
        return this
    }

    /** Clicks on the child viewId go to the adapter's item-child listener. */
    fun addOnClickListener(viewId: Int): BaseViewHolder {
        itemView.findViewById<View>(viewId).setOnClickListener {
            adapter.onItemChildClickListener?.onItemChildClick(adapter, it, adapterPosition)
        }
        return this
    }
}
