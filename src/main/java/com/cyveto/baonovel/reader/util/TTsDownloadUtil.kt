/*
 * Checks for the offline voice model files in an app-specific downloads folder and installs them
 * there. hintInstall shows a toast when all three files exist. Otherwise it shows a confirm popup
 * whose action copies the files from assets and reports success or failure. A copy error deletes
 * whatever was already written.
 */
package com.cyveto.baonovel.reader.util

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.view.View
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.widget.CommonPopupWindow
import java.io.File
import java.io.IOException

/**
 * The offline voice models (text.dat, male.dat, female.dat) that SpeechUtil loads from TEMP_FILE_NAME.
 * They are installed by copying the ones the app ships in assets/tts.
 */
object TTsDownloadUtil {
    val TEMP_FILE_NAME: String =
        "${MyApp.sMyApplication.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath}/cyvetoTTS"

    private val MODEL_FILES = arrayOf("text.dat", "male.dat", "female.dat")

    /**
     * Counts as installed only when all three files exist; a partial set counts as missing.
     */
    private fun isInstalled(): Boolean = MODEL_FILES.all { File(TEMP_FILE_NAME, it).exists() }

    /** Offers to install the offline voice; the popup hangs below [view]. */
    fun hintInstall(activity: Activity, view: View) {
        if (isInstalled()) {
            ToastUtil.showShort("离线语音包已安装")
            return
        }
        val popup = CommonPopupWindow(activity, "离线语音", "是否安装离线语音包？", true) {
            ToastUtil.showShort(if (install(activity)) "离线语音包安装完成" else "离线语音包不可用")
        }
        popup.setTvDialogSureText("安装")
        popup.showAsDropDown(view)
    }

    private fun install(context: Context): Boolean {
        val dir = File(TEMP_FILE_NAME)
        // The result of mkdirs is not checked; a missing folder surfaces as an IOException when
        // the first file is opened.
        dir.mkdirs()
        return try {
            for (name in MODEL_FILES) {
                // Each asset is copied whole, and use closes both streams even when the copy
                // throws.
                context.assets.open("tts/$name").use { input ->
                    File(dir, name).outputStream().use { input.copyTo(it) }
                }
            }
            true
        } catch (e: IOException) {
            // SpeechUtil loads the models whenever the folder is not empty, so leave it empty.
            dir.listFiles()?.forEach { it.delete() }
            false
        }
    }
}
