/*
 * Builds the settings list: two fixed rows for clearing the cache and for the version, then
 * protocol rows fetched by SettingModel. A tap is handled by the row's name. The cache row opens a
 * confirm popup, and the version row asks the model, which answers through setConfiguration. Any
 * other row opens WebViewActivity with its name and url. The model gets this activity as its
 * ISettingView, so the getProtocol response comes back in onlineSuccess and is appended after the
 * fixed rows.
 */
package com.cyveto.baonovel.mine.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.mine.adapter.SettingAdapter
import com.cyveto.baonovel.mine.bean.SettingBean
import com.cyveto.baonovel.mine.model.ISettingView
import com.cyveto.baonovel.mine.model.SettingModel
import com.cyveto.baonovel.start.api.bean.ProtocolResponse
import com.cyveto.baonovel.start.ui.WebViewActivity
import com.cyveto.baonovel.utils.CacheUtil
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.widget.CommonPopupWindow
import kotlinx.android.synthetic.main.mine_activity_setting.*

class SettingActivity : BaseActivity(), ISettingView {

    private lateinit var mSettingAdapter: SettingAdapter
    private var mModel = SettingModel(this)

    /**
     * 显示清除缓存对话框
     */
    fun showClearCacheDialog() {
        // The size is read once, when the popup opens. Confirming clears the cache and then
        // redraws the list.
        val msg = CacheUtil.getTotalCacheSize(this)
        val window = CommonPopupWindow(this, "清除缓存", "当缓存$msg，确认清除全部缓存吗？", true) {
            CacheUtil.clearAllCache(this)
            mSettingAdapter.notifyDataSetChanged()
        }
        window.setTvDialogSureText("清除")
        window.showAsDropDown(rvSetting.rootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_activity_setting)
        mModel.initAdWatchDao()
        mSettingAdapter = SettingAdapter(this)
        // Fixed rows are added first, so the protocol rows appended later in onlineSuccess always
        // come after them.
        mSettingAdapter.dataList.add(SettingBean("清除缓存", ""))
        mSettingAdapter.dataList.add(SettingBean("版本号", ""))
        mSettingAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SettingBean> {
            override fun onItemClick(item: SettingBean, position: Int) {
                // Rows are matched by display name, so a protocol entry named like a fixed row
                // would be handled as that row instead of opening a web page.
                when (item.name) {
                    "清除缓存" -> {
                        showClearCacheDialog()
                    }
                    "版本号" -> {
                        mModel.showConfiguration()
                    }
                    else -> {
                        val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
                        intent.putExtra("AGREEMENT", item.name)
                        intent.putExtra("AGREEMENT_URL", item.url)
                        startActivity(intent)
                    }
                }
            }
        })

        rvSetting.setVerticalLinearRecyclerView(this, mSettingAdapter)
        mSettingAdapter.notifyDataSetChanged()
        // The back icon is the only view given this listener here, which is why clickView can just
        // finish.
        novelTitle.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        novelTitle.findViewById<TextView>(R.id.tvTitleCenter).text = "设置"
        // The request is sent after the adapter is attached, so onlineSuccess can append to a list
        // that is already shown.
        mModel.getProtocol()
    }

    override fun clickView(v: View) {
        finish()
    }

    override fun setConfiguration(str: String) {
        tvConfiguration.text = str
        tvConfiguration.setVisible(true)
    }

    override fun onlineSuccess(json: BaseResponse) {
        // Only getProtocol responses are handled; any other responseName is ignored.
        when (json.responseName) {
            "getProtocol" -> {
                val protocolResponse = json as ProtocolResponse
                // If data is null or empty, the list keeps only its two fixed rows and is not
                // redrawn.
                if (!protocolResponse.data.isNullOrEmpty()) {
                    protocolResponse.data!!.forEach {
                        mSettingAdapter.dataList.add(SettingBean(it.name, it.url))
                    }
                    mSettingAdapter.notifyDataSetChanged()
                }

            }
        }
    }

    override fun onlineError(json: BaseResponse) {

    }

    override fun onlineFailure(e: Throwable) {

    }
}
