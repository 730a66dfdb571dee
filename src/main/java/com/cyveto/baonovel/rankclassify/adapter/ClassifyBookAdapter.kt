/*
 * Fills one row per RankBookResponse from dataList: onCreateViewHolder inflates the classify_book
 * layout, and onBindViewHolder writes the name, brief, author, a status label and the cover.
 */
package com.cyveto.baonovel.rankclassify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankBookResponse
import com.cyveto.baonovel.utils.GlideUtil

class ClassifyBookAdapter (context: Context) : BaseRecyclerViewAdapter<RankBookResponse, ClassifyBookAdapter.ViewHolder>(context){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing attachToRoot as false lets RecyclerView attach the row itself while keeping the
        // parent's layout params.
        return ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.rankclassify_recycle_item_classify_book, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val response = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tvBookName).text = response.book_name
        holder.itemView.findViewById<TextView>(R.id.tvBookRead).text = response.book_brief
        holder.itemView.findViewById<TextView>(R.id.tvAuthor).text = response.author_name
        // Only the exact string "1" shows 完结, and any other value, empty included, shows 连载. Both
        // branches set the text, so a recycled row never keeps a stale label.
        if (response.book_is_action == "1"){
            holder.itemView.findViewById<TextView>(R.id.tvType).text = "完结"
        }else{
            holder.itemView.findViewById<TextView>(R.id.tvType).text = "连载"
        }
        GlideUtil.loadImage(response.book_cover,holder.itemView.findViewById(R.id.ivBookCover))

    }

    /**
     * Caches no views, so every bind looks them up again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }
}
