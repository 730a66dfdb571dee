/*
 * Binds one BookDTO from the base adapter's dataList into an inflated cell for each position. The
 * direction given at construction is fixed for the adapter, and it alone decides whether the
 * author line appears.
 */
package com.cyveto.baonovel.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.library.bean.BookDTO
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.setVisible

/**
 * A grid cell: cover and name. In the wider cells of direction "cat" (two columns) the author
 * shows too.
 */
open class LibraryBookTwoAdapter(context: Context, private val direction: String) :
    BaseRecyclerViewAdapter<BookDTO, LibraryBookTwoAdapter.ViewHolder>(context) {

    /**
     * The holder keeps no view references, so every bind finds the cover, name and author views
     * again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false because RecyclerView adds the cell itself; the parent is passed only
     * so the layout params are built for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_library_book_two, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val itemView = holder.itemView
        GlideUtil.loadImage(bean.book_cover, itemView.findViewById(R.id.ivBookCover))
        itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
        val tvBookAuthor = itemView.findViewById<TextView>(R.id.tvBookAuthor)
        /**
         * The author text is still set below when hidden, so the direction alone decides what
         * shows; any direction other than "cat", such as "row_color", hides it.
         */
        tvBookAuthor.setVisible(direction == "cat")
        tvBookAuthor.text = bean.author_name
    }
}
