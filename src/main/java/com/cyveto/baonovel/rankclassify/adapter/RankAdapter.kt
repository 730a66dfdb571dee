/*
 * Lists RankClassifyResponse entries as one text row each and uses isSelect to mark the chosen
 * entry by its background colour. The selection flag lives in the data and the look is set only
 * during binding, so a changed flag shows only after the row is bound again.
 */
package com.cyveto.baonovel.rankclassify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankClassifyResponse
import com.cyveto.baonovel.utils.setContentColor

/**
 * 排行榜分类
 */
class RankAdapter(context: Context) : BaseRecyclerViewAdapter<RankClassifyResponse,RankAdapter.ViewHolder>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rankclassify_recycle_item_rank, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val response = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tvClassify).text = response.name

        // Both branches set the background because rows are recycled: without the else, a row that
        // was once selected would stay white. Selected rows get white and the others get
        // color_gray_6f7.
        if (response.isSelect){
            holder.itemView.findViewById<TextView>(R.id.tvClassify).setContentColor(R.color.color_red_44)
            holder.itemView.findViewById<TextView>(R.id.tvClassify).setBackgroundResource(R.color.white)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tvClassify).setContentColor(R.color.color_red_44)
            holder.itemView.findViewById<TextView>(R.id.tvClassify).setBackgroundResource(R.color.color_gray_6f7)
        }
    }

    /**
     * Caches no views, so tvClassify is looked up on each bind.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
