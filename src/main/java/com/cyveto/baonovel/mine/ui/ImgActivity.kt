/*
 * Shows one image full screen: it loads the URL from the IMG_URL extra into ivZoomImg with
 * GlideUtil and makes the status bar black.
 */
package com.cyveto.baonovel.mine.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.cyveto.baonovel.R
import com.cyveto.baonovel.utils.GlideUtil
import kotlinx.android.synthetic.main.mine_activity_img.*

class ImgActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_activity_img)


        val imgUrl = intent.getStringExtra("IMG_URL")
        // If the activity is started without IMG_URL, this line throws a NullPointerException.
        GlideUtil.loadImage(imgUrl!!, ivZoomImg)

        window?.statusBarColor = ContextCompat.getColor(this, R.color.black)
    }
}
