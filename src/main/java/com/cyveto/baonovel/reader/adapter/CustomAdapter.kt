/*
 * Holds the scroll-mode list as one mixed list of text beans, ad objects and a shared take-out
 * marker, and picks each row's type from its element's class. Ads are inserted in pairs with their
 * take-out row, so the two stay adjacent. Visibility of ad and take-out rows is recomputed on
 * every bind from AdControlUtil and the stored SLOT_IGNORE_TIME value, so a notify is enough to
 * collapse or restore them.
 */
package com.cyveto.baonovel.reader.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.bookcase.event.AdTakeOutEvent
import com.cyveto.baonovel.reader.ReadSettingManager
import com.cyveto.baonovel.reader.bean.ScrollReadBean
import com.cyveto.baonovel.reader.util.AdControlUtil
import com.cyveto.baonovel.reader.util.ScreenUtils
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import org.greenrobot.eventbus.EventBus

/**
 * The rows of scroll mode: a ScrollReadBean per line (a title row when it has no content), an ad row
 * (a GDT NativeUnifiedADData or an express ad's View) and, under each ad, the row offering a video for
 * ad-free reading. A tap on a text row runs onCenterClick. Ad rows collapse while ads are taken out.
 */
class CustomAdapter(
    private val mContext: Context,
    list: List<ScrollReadBean>,
    private val onCenterClick: Runnable
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /** Whether the ad-free video is offered (SLOT_IGNORE_TIME is configured and a video can play). */
        @JvmField
        var isShowTakeOutAd = false

        private const val TYPE_TEXT = 0
        private const val TYPE_AD = 1
        private const val TYPE_TAKE_OUT = 2
    }

    /**
     * One shared marker object: every take-out row in mData is this same instance, matched by
     * equality in getItemViewType and onBindViewHolder.
     */
    private object TakeOutRow

    /**
     * Copied from list, so the adapter owns its rows.
     */
    private val mData: MutableList<Any> = ArrayList(list)

    fun getData(): MutableList<Any> = mData

    fun addNormalItem(items: ArrayList<ScrollReadBean>) {
        // Neither this nor addStartNormalItem notifies the RecyclerView; the caller must.
        mData.addAll(items)
    }

    fun addStartNormalItem(items: ArrayList<ScrollReadBean>) {
        mData.addAll(0, items)
    }

    /** Inserts an ad row and its take-out row at position (or at the end when the list is shorter). */
    fun addAdItem(position: Int, ad: Any) {
        // Clamped so any position is valid: position 50 with 30 rows inserts the ad at 30 and its
        // take-out row at 31.
        val at = position.coerceIn(0, mData.size)
        mData.add(at, ad)
        mData.add(at + 1, TakeOutRow)
        notifyItemRangeInserted(at, 2)
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Anything that is neither a bean nor the marker is treated as an ad.
     */
    override fun getItemViewType(position: Int): Int = when (mData[position]) {
        is ScrollReadBean -> TYPE_TEXT
        TakeOutRow -> TYPE_TAKE_OUT
        else -> TYPE_AD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_TEXT -> R.layout.reader_adapter_custom_text
            TYPE_AD -> R.layout.reader_adapter_custom_ad
            else -> R.layout.reader_adapter_custom_take_out
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        val view = holder.itemView
        when (item) {
            is ScrollReadBean -> bindText(view as TextView, item)
            TakeOutRow -> {
                val time = SharedPreferencesTool.getSharedPreferencesString("SLOT_IGNORE_TIME").orEmpty()
                // Shown only when the offer is enabled, a time is stored and ads are not already
                // taken out.
                setShown(view, isShowTakeOutAd && time.isNotEmpty() && !AdControlUtil.takeOutAd())
                // The stored time is divided by 60 for the text, e.g. 600 shows 10.
                if (time.isNotEmpty()) (view as TextView).text = "观看小视频立享${time.toInt() / 60}分钟无广告阅读"
                view.setOnClickListener { EventBus.getDefault().post(AdTakeOutEvent()) }
            }
            else -> {
                setShown(view, !AdControlUtil.takeOutAd())
                val nac = view.findViewById<NativeAdContainer>(R.id.nacScrollAd)
                val express = view.findViewById<FrameLayout>(R.id.flScrollAd)
                // Recycled holders may still contain an earlier express view, so the frame is
                // emptied first.
                express.removeAllViews()
                if (item is NativeUnifiedADData) {
                    nac.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvScrollAdTitle).text = item.title
                    view.findViewById<TextView>(R.id.tvScrollAdDesc).text = item.desc
                    // The container itself is the clickable view, and no creative views are
                    // passed.
                    item.bindAdToView(mContext, nac, null, arrayListOf<View>(nac), ArrayList<View>())
                } else if (item is View) {
                    nac.visibility = View.GONE
                    (item.parent as? ViewGroup)?.removeView(item)
                    express.addView(item)
                }
            }
        }
    }

    private fun bindText(textView: TextView, bean: ScrollReadBean) {
        val setting = ReadSettingManager.getInstance()
        // Night mode overrides the style's font colour.
        val color = if (setting.isNightMode) R.color.nb_read_font_night else setting.pageStyle.fontColor
        textView.setTextColor(ContextCompat.getColor(mContext, color))
        val isTitle = bean.content == null
        // A title row is the chapter title, drawn larger and bold as on the page.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (setting.textSize + if (isTitle) ScreenUtils.spToPx(4) else 0).toFloat())
        textView.typeface = if (isTitle) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        textView.text = if (isTitle) bean.showTitle else bean.content
        textView.setOnClickListener { onCenterClick.run() }
    }

    private fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
        // Height goes to 0 as well as GONE, and back to WRAP_CONTENT when shown, so a recycled
        // holder never keeps the other state.
        view.layoutParams = view.layoutParams.apply { height = if (shown) ViewGroup.LayoutParams.WRAP_CONTENT else 0 }
    }
}
