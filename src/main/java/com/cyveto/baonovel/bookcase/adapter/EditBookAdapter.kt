/*
 * Shows the bookcase in edit mode: each BookcaseBean in the base adapter's dataList becomes a row
 * with name, author, cover and a selection icon. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder fills it from the bean at that position. The selection icon follows only the
 * bean's isSelect flag, so changing that flag and rebinding the row is what updates the icon.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.room.BookcaseBean
import com.bumptech.glide.Glide

/**
 * 编辑书籍
 */
class EditBookAdapter(context: Context) : BaseRecyclerViewAdapter<BookcaseBean, EditBookAdapter.ViewHolder>(context) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_edit_book, parent, false)
    return ViewHolder(view)
  }


  /**
   * Both branches of the isSelect check set the icon, so a recycled holder never keeps the
   * previous bean's selection image. The cover request goes through MyApp.sMyApplication, so Glide
   * ties it to the application's lifecycle, not to the screen's.
   */
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val bean = dataList[position]

    holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
    holder.itemView.findViewById<TextView>(R.id.tvBookAuthor).text = bean.author_name

    Glide.with(MyApp.sMyApplication).load(bean.book_cover).into(holder.itemView.findViewById<ImageView>(R.id.ivBookCover))

    if(bean.isSelect){
      holder.itemView.findViewById<ImageView>(R.id.ivEditSelect).setImageResource(R.mipmap.bookcase_editor_options_selected)
    }else{
      holder.itemView.findViewById<ImageView>(R.id.ivEditSelect).setImageResource(R.mipmap.bookcase_editor_options_default)
    }
  }


  /**
   * Keeps no view references; every bind looks its views up again with findViewById.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
