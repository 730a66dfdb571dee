/*
 * Shows the splash layout and hands all setup to StartModel, passing itself. sAdSwitchInterval is
 * a public mutable value kept on the companion, so it is shared by the class rather than held per
 * instance.
 */
package com.cyveto.baonovel.start.ui

import android.os.Bundle
import android.view.View

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.start.model.StartModel

/**
 *@special 开屏广告页
 */
open class StartActivity : BaseActivity() {

    private val mModel = StartModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity_start)
        mModel.initData(this)
    }

    override fun clickView(v: View) {
    }
    companion object{
        var sAdSwitchInterval = 5// 广告开关间隔时间
    }
}
