package com.cyveto.baonovel.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Screens register their views with setOnClickListener(this); every click goes to clickView.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    abstract fun clickView(v: View)

    override fun onClick(v: View) {
        clickView(v)
    }
}
