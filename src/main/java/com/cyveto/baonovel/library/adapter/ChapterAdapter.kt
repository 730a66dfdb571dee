package com.cyveto.baonovel.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.ChapterResponse

/** The chapter list of the book detail page: one chapter name a row. */
class ChapterAdapter(context: Context) :
    BaseRecyclerViewAdapter<ChapterResponse.ChapterDTO, ChapterAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<TextView>(R.id.tvChapterName).text = dataList[position].chapter_name
    }
}
