/*
 * Shows a full-screen popup offering reading minutes for watching a reward video, and dims the
 * activity window behind it while open. showAdsGiftDialog builds and shows the view and keeps the
 * context, which dismiss needs later to undo the dimming. Tapping the watch button only calls
 * onWatch, so the popup stays up until the caller or the close button dismisses it.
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
import com.cyveto.baonovel.utils.SharedPreferencesTool

/**
 * 每日奖励提示: offers reading time for watching a video. onWatch runs when the user accepts; the
 * caller dismisses the popup once the reward arrives.
 */
class AdsGiftPopupWindow : PopupWindow() {

    private var mContext: Context? = null

    /** context must be an Activity: the window behind is dimmed while the popup shows. */
    fun showAdsGiftDialog(context: Context, rootView: View, onWatch: () -> Unit) {
        mContext = context
        val contentView = LayoutInflater.from(context).inflate(R.layout.reader_popupwindow_ads_gift, null)
        // Same minutes as the reward result popup: ADS_GIFT_TIME_VIDEO_SHOW seconds, 30 when unset.
        val show = SharedPreferencesTool.getSharedPreferencesString("ADS_GIFT_TIME_VIDEO_SHOW")
        // The stored value is in seconds: "1800" gives 1800 / 60 = 30 minutes, and an unset or
        // empty value falls back to 30.
        val minutes = if (show.isNullOrEmpty()) 30 else show.toInt() / 60
        contentView.findViewById<TextView>(R.id.tvContent).text = "观看一段小视频，即可获得${minutes}分钟阅读时长"
        contentView.findViewById<TextView>(R.id.tvLookAd).setOnClickListener { onWatch() }
        contentView.findViewById<TextView>(R.id.tvClose).setOnClickListener { dismiss() }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = contentView
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
        showAsDropDown(rootView)
        backgroundAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        backgroundAlpha(1f)
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while showing and 1 after dismissing. A
     * context that is not an Activity leaves the window untouched.
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        val window = (mContext as? Activity)?.window ?: return
        val layoutParams = window.attributes
        layoutParams.alpha = bgAlpha
        window.attributes = layoutParams
    }
}
