/*
 * Renders a feedback conversation, putting each message on the user's side or the reply side and
 * showing either its text or its image. onCreateViewHolder reads the host prefix and the current
 * user id from SharedPreferencesTool into fields, and onBindViewHolder relies on them, so a holder
 * must be created before any bind. Image paths are joined to that prefix both to load the image
 * and to build the URL that ImgActivity opens on a tap. A time header above each item is hidden
 * when its trimmed time matches the previous item's.
 */
package com.cyveto.baonovel.mine.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.mine.api.bean.SendFeedbackResponse
import com.cyveto.baonovel.mine.ui.ImgActivity
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.setVisible

/**
 * Items come from the base class's dataList in list order, and time grouping compares each item
 * only with the one just before it.
 */
class FeedbackAdapter(context: Context) :
    BaseRecyclerViewAdapter<SendFeedbackResponse.FeedbackDTO, FeedbackAdapter.ViewHolder>(
        context
    ) {

    //当前用户id，用于区分自己发的消息和系统回复的消息
    private var mUserId: String = ""

    //拼接的base url
    private var mUrl = ""

    /**
     * Holds no view references, so every bind looks its views up again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.mine_recycle_item_feedback, parent, false)
        )

        /**
         * These fields are shared by all holders and are read again whenever a holder is created,
         * so a changed stored value reaches every later bind once a new holder is made.
         */
        mUrl = SharedPreferencesTool.getSharedPreferencesString("HOST_BASE") + "/"
        /**
         * When no user id is stored, "0" is used, so only messages whose send_id is "0" count as
         * the user's own.
         */
        mUserId = SharedPreferencesTool.getSharedPreferencesString("USER_ID") ?: "0"
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val data = dataList[position]
        val sendId = data.send_id
        val imgUrlPath = data.img

        val ivMyMsg = holder.itemView.findViewById<ImageView>(R.id.ivMyMsg)
        val ivSystemMsg = holder.itemView.findViewById<ImageView>(R.id.ivSystemMsg)

        // send_id is compared as a string with the stored id, and any mismatch puts the message on
        // the reply side.
        if (sendId == mUserId) {
            //自己发的反馈消息
            if (imgUrlPath.isNullOrEmpty()) {
                //无图片的消息，显示文字
                holder.itemView.findViewById<TextView>(R.id.tvMyMsg).text = data.msg
                // Every branch sets all four message views because holders are recycled; if one
                // were skipped, a view left over from an earlier item could show through.
                holder.itemView.findViewById<TextView>(R.id.tvMyMsg).setVisible( true)
                holder.itemView.findViewById<TextView>(R.id.tvSystemMsg).setVisible(false)

                ivSystemMsg.setVisible( false)
                ivMyMsg.setVisible(false)
            } else {
                //有图片的消息，显示图片
                holder.itemView.findViewById<TextView>(R.id.tvMyMsg).setVisible( false)
                holder.itemView.findViewById<TextView>(R.id.tvSystemMsg).setVisible(false)

                ivSystemMsg.setVisible(false)
                ivMyMsg.setVisible(true )
                GlideUtil.loadSizeImage(
                    "${mUrl + imgUrlPath}",
                    ivMyMsg, 600 )
            }

        } else {
            //系统回复的消息
            if (imgUrlPath.isNullOrEmpty()) {
                //无图片的消息，显示文字
                holder.itemView.findViewById<TextView>(R.id.tvMyMsg).setVisible( false)
                holder.itemView.findViewById<TextView>(R.id.tvSystemMsg).setVisible(true)

                ivSystemMsg.setVisible(false)
                ivMyMsg.setVisible(false)
                holder.itemView.findViewById<TextView>(R.id.tvSystemMsg).text = data.msg
            } else {
                //有图片的消息，显示图片
                holder.itemView.findViewById<TextView>(R.id.tvMyMsg).setVisible( false)
                holder.itemView.findViewById<TextView>(R.id.tvSystemMsg).setVisible(false)

                ivSystemMsg.setVisible( true )
                ivMyMsg.setVisible( false )
                GlideUtil.loadSizeImage(
                    "${mUrl + imgUrlPath}",
                    ivSystemMsg, 600 )
            }
        }

        // Both image views get a listener on every bind, even when hidden. Each listener captures
        // this item's path and is replaced on the next bind, so a tap opens the image of the item
        // now shown.
        ivSystemMsg.setOnClickListener {
            val intent = Intent(
                mContext,
                ImgActivity::class.java
            )
            intent.putExtra("IMG_URL", "${mUrl + imgUrlPath}" )
            mContext.startActivity(intent)
        }
        ivMyMsg.setOnClickListener {
            val intent = Intent(mContext, ImgActivity::class.java)
            intent.putExtra("IMG_URL","${mUrl + imgUrlPath}" )
            mContext.startActivity(intent)
        }

        //处理数据时间
        var createTime = data.create_time.substring(
            0,
            data.create_time
                .length
                    - 3
        )

        // createTime is create_time without its last three characters, so a 19-character value
        // shows as its first 16, and a value shorter than three characters makes substring throw.
        // The previous item is trimmed the same way before the two are compared, so a run of equal
        // times shows only one header.
        if (position > 0) {
            val beforeTime = dataList[position - 1].create_time.substring(
                0,
                dataList[position - 1].create_time.length - 3
            )
            if (beforeTime == createTime) {
                //去掉末尾三位后与上一条时间相同，不显示时间
                holder.itemView.findViewById<TextView>(R.id.tvTime).setVisible( false  )

            } else {
                holder.itemView.findViewById<TextView>(R.id.tvTime).setVisible( true  )
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = createTime
            }
        } else {
            // The first item has no predecessor, so its time is always shown.
            holder.itemView.findViewById<TextView>(R.id.tvTime).setVisible( true  )
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = createTime
        }

    }
}
