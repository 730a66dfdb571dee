/*
 * Binds each ReadHistoryBean from the base adapter's dataList into an inflated history row. It
 * reads the stored name, author, cover, last chapter name and collected flag, and shows the
 * collected mark only for books marked as collected.
 */
package com.cyveto.baonovel.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.room.ReadHistoryBean
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.setVisible

/** Read history: cover, name, author, the chapter last read, and a mark for books on the shelf. */
class ReadHistoryAdapter(context: Context) : BaseRecyclerViewAdapter<ReadHistoryBean, ReadHistoryAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_read_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val itemView = holder.itemView
        GlideUtil.loadImage(bean.book_cover, itemView.findViewById(R.id.ivBookCover))
        itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
        itemView.findViewById<TextView>(R.id.tvBookAuthor).text = bean.author_name
        /**
         * A null or empty read_chapter_name shows the fixed unread label; otherwise the read label
         * is followed by the chapter name.
         */
        itemView.findViewById<TextView>(R.id.tvBookRead).text =
            if (bean.read_chapter_name.isNullOrEmpty()) "未读" else "已读: ${bean.read_chapter_name}"
        /**
         * Visibility is set on every bind, so a recycled row never keeps the mark from the book it
         * showed before.
         */
        itemView.findViewById<View>(R.id.tvCollected).setVisible(bean.collected)
    }
}
