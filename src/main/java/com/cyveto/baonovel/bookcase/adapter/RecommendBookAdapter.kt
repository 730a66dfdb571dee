/*
 * Shows recommended bookcase books from BookcaseRecommendResponse items. Each row gets a cover, a
 * name, an author and one of two alternating background images. The background depends only on the
 * row's position, so the look of a book can change when rows before it are inserted or removed and
 * rebound.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.BookcaseRecommendResponse
import com.cyveto.baonovel.utils.GlideUtil

/**
 * 书架推荐书籍
 */
class RecommendBookAdapter(context: Context) : BaseRecyclerViewAdapter<BookcaseRecommendResponse, RecommendBookAdapter.ViewHolder>(context) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_recommend_book, parent, false)
    return ViewHolder(view)
  }


  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
   super.onBindViewHolder(holder, position)
    val bean = dataList[position]

    // Even positions (0, 2, 4…) get bg1 and odd positions get bg2. Both branches set a background,
    // so a recycled holder never keeps the other image.
    if (position % 2 == 0) {
      holder.itemView.findViewById<ConstraintLayout>(R.id.clBookRecommend).setBackgroundResource(R.mipmap.bookcase_recommended_bg1)
    } else {
      holder.itemView.findViewById<ConstraintLayout>(R.id.clBookRecommend).setBackgroundResource(R.mipmap.bookcase_recommended_bg2)
    }

    GlideUtil.loadImage(bean.book_cover, holder.itemView.findViewById(R.id.ivBookCover))
    holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
    holder.itemView.findViewById<TextView>(R.id.tvAuthor).text = bean.author_name
  }


  /**
   * Holds no fields; each bind finds its views by id.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
