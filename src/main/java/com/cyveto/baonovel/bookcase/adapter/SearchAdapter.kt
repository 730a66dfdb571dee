/*
 * Shows keyword search results: each SearchResultKeyResponse.DataDTO in dataList becomes a row
 * with the book name and the author.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.SearchResultKeyResponse

/**
 * 搜索
 */
class SearchAdapter(context: Context) : BaseRecyclerViewAdapter<SearchResultKeyResponse.DataDTO, SearchAdapter.ViewHolder>(context) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_search_results, parent, false)
    return ViewHolder(view)
  }


  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val dto = dataList[position]

    holder.itemView.findViewById<TextView>(R.id.tvBookName).text = dto.book_name
    // The "作者: " label is added here, so the data holds only the bare author name.
    holder.itemView.findViewById<TextView>(R.id.tvBookAuthor).text = "作者: " + dto.author_name

  }


  /**
   * Holds no fields; views are found by id on every bind.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
