/*
 * Reuses LibraryBookTwoAdapter's cell and binding with the direction fixed to "row_color", which
 * keeps the author hidden, and only sets the width of each new cell.
 */
package com.cyveto.baonovel.library.adapter

import android.content.Context
import android.view.ViewGroup

/** A horizontal strip of book cells (cover and name) for the "row_color" channel rows. */
class LibraryBookOneAdapter(context: Context) : LibraryBookTwoAdapter(context, "row_color") {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        super.onCreateViewHolder(parent, viewType).also {
            // 96dp converted to pixels, so at density 3.0 each cell is 288 px wide, whatever width
            // the inflated layout gave it.
            it.itemView.layoutParams.width = (96 * mContext.resources.displayMetrics.density).toInt()
        }
}
