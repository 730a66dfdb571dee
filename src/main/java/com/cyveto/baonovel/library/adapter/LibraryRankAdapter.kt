/*
 * Shows ranking category tiles from a list of ChannelListResponse.PanelDTO entries. Each holder
 * inflates the same item layout. On bind, the panel at that position sets the title and, only when
 * they are non-empty, an icon loaded through GlideUtil and a background color.
 */
package com.cyveto.baonovel.library.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.library.api.bean.ChannelListResponse
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool

/**
 * @des 书库排行榜分类切换
 */
class LibraryRankAdapter(context: Context): BaseRecyclerViewAdapter<ChannelListResponse.PanelDTO, LibraryRankAdapter.ViewHolder>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the item its layout params without adding
        // it to the parent, because RecyclerView attaches items itself.
        return LayoutInflater.from(mContext).inflate(R.layout.library_recycle_item_rank_classify, parent, false).run {
            ViewHolder(this)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val panel = dataList[position]
        //图标
        if (!panel.icon.isNullOrEmpty()) {
            // The icon path is relative, so it is prefixed with the HOST_BASE value saved in
            // preferences followed by a slash.
            val url: String? = SharedPreferencesTool.getSharedPreferencesString("HOST_BASE")
            GlideUtil.loadImage("$url/${panel.icon}", holder.itemView.findViewById(R.id.ivClassification))
        }
        //色值
        if (!panel.bg_color.isNullOrEmpty()) {
            // bg_color must be a string that Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB.
            holder.itemView.findViewById<ConstraintLayout>(R.id.clClassification).setBackgroundColor(Color.parseColor(panel.bg_color))
        }
        //内容
        holder.itemView.findViewById<TextView>(R.id.tvClassification).text = panel.title
    }



    /**
     * Holds no view references, so every bind looks up its three views by id again.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
}
