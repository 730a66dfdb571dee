/*
 * Full-screen browser for agreement pages. The title and url come from intent extras, links open
 * inside the same view, and back steps through page history before it closes the screen.
 */
package com.cyveto.baonovel.start.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity

/** Shows the page of extra AGREEMENT_URL under the title of extra AGREEMENT. */
class WebViewActivity : BaseActivity() {

    private lateinit var mWebView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TextView>(R.id.tvTitleCenter).text = intent.getStringExtra("AGREEMENT")
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        mWebView = findViewById(R.id.webView)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // Setting a client keeps link taps inside this WebView instead of handing them to another
        // app.
        mWebView.webViewClient = WebViewClient()
        // A missing extra loads an empty url instead of failing on null.
        mWebView.loadUrl(intent.getStringExtra("AGREEMENT_URL") ?: "")
    }

    override fun clickView(v: View) {
        if (v.id == R.id.ivBack) finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is released here, and nothing may call it afterwards.
        mWebView.destroy()
        super.onDestroy()
    }
}
