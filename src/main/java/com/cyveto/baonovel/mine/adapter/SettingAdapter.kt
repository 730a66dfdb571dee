/*
 * Binds SettingBean rows into the settings list: each row inflates mine_recycle_item_setting,
 * shows the item name, then picks its trailing widget by that name. The "版本号" row shows the app
 * version text with the icon hidden, the "清除缓存" row shows the current total cache size, and every
 * other row shows the icon with the trailing text hidden.
 */
package com.cyveto.baonovel.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.mine.bean.SettingBean
import com.cyveto.baonovel.utils.CacheUtil
import com.cyveto.baonovel.utils.getAppVersionName
import com.cyveto.baonovel.utils.setVisible

import kotlinx.android.synthetic.main.mine_recycle_item_setting.view.*

/**
 * 设置Adapter
 */
class SettingAdapter(context: Context) :
    BaseRecyclerViewAdapter<SettingBean, SettingAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Inflated with attachToRoot false so the RecyclerView, not the inflater, attaches the row
         * to its parent.
         */
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.mine_recycle_item_setting, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Position must lie within getDataList().
        val settingItem = getDataList().get(position)
        holder.itemView.tvInfo.text = settingItem.name
        // Matching is on the exact display name, so a renamed item falls into the else branch.
        when (settingItem.name) {
            "版本号" -> {
                holder.itemView.tvInfoEnd.setVisible(true)
                holder.itemView.ivInfo.setVisible(false)
                holder.itemView.tvInfoEnd.text = getAppVersionName()
            }
            "清除缓存" -> {
                // Recomputed on every bind, so rebinding the row refreshes the shown size.
                val totalCacheSize = CacheUtil.getTotalCacheSize(mContext)
                holder.itemView.tvInfoEnd.setVisible(true)
                holder.itemView.tvInfoEnd.text = totalCacheSize
            }
            else -> {
                holder.itemView.ivInfo.setVisible(true)
                holder.itemView.tvInfoEnd.setVisible(false)
            }
        }
    }

}
