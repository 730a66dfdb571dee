/*
 * Shows a full-screen popup confirming a reading-time reward, with the duration taken from a
 * stored value in seconds. It dims the host activity the same way: showAsDropDown sets the window
 * alpha to 0.5 and dismiss restores it to 1.
 */
package com.cyveto.baonovel.reader.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.utils.SharedPreferencesTool

/**
 * 奖励发放成功
 */
class RewardResultPopupWindow : PopupWindow() {

    /**
     * Set by showRewardResultDialog, which must run before showAsDropDown or dismiss because both
     * reach backgroundAlpha.
     */
    private lateinit var mContext: Context

    fun showRewardResultDialog(context: Context, rootView: View) {
        mContext = context
        val inflater = MyApp.sMyApplication.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.reader_popupwindow_reward_result, null)
        val tvLookAd: TextView = contentView.findViewById(R.id.tvLookAd)
        val tvContent: TextView = contentView.findViewById(R.id.tvContent)

        // The stored value is a string of seconds; when it is missing or empty, the text falls
        // back to 30 minutes.
        val seconds = SharedPreferencesTool.getSharedPreferencesString("ADS_GIFT_TIME_VIDEO_SHOW")
        if (seconds.isNullOrEmpty()) {
            tvContent.text = "恭喜您，获得30分钟阅读时长，祝您阅读愉快"
        } else {
            // Integer division drops the remainder, so "1800" gives 30 and "90" gives 1. A
            // non-numeric string throws NumberFormatException.
            val minutes = seconds.toInt() / 60
            tvContent.text = "恭喜您，获得${minutes}分钟阅读时长，祝您阅读愉快"
        }

        tvLookAd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = contentView
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
        showAsDropDown(rootView)
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        backgroundAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        backgroundAlpha(1f)
    }


    private fun backgroundAlpha(bgAlpha: Float) {
        // The context must be an Activity, or the cast throws.
        val window = (mContext as Activity).window
        val layoutParams = window.attributes
        layoutParams.alpha = bgAlpha
        window.attributes = layoutParams
    }
}
