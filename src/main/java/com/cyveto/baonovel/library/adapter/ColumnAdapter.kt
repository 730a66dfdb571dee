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

/** The books of one channel: cover, name, author, brief, 完结/连载 and category. */
open class ColumnAdapter(context: Context) : BaseRecyclerViewAdapter<BookDTO, ColumnAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.rankclassify_recycle_item_classify_book, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val itemView = holder.itemView
        GlideUtil.loadImage(bean.book_cover, itemView.findViewById(R.id.ivBookCover))
        itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
        itemView.findViewById<TextView>(R.id.tvAuthor).text = bean.author_name
        itemView.findViewById<TextView>(R.id.tvBookRead).text = bean.book_brief
        itemView.findViewById<TextView>(R.id.tvType).text = if (bean.book_is_action == "1") "完结" else "连载"
        val tvType2 = itemView.findViewById<TextView>(R.id.tvType2)
        tvType2.setVisible(bean.category_name.isNotEmpty())
        tvType2.text = bean.category_name
    }
}
