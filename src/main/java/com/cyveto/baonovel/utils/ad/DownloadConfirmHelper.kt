/*
 * Supplies a listener that the ad SDK calls before an app download; it shows a yes/no dialog.
 */
package com.cyveto.baonovel.utils.ad

import android.app.AlertDialog
import com.qq.e.comm.compliance.DownloadConfirmListener

/** The app's own confirmation before a GDT ad downloads an app. */
object DownloadConfirmHelper {

    @JvmField
    var USE_CUSTOM_DIALOG = true

    @JvmField
    val DOWNLOAD_CONFIRM_LISTENER = DownloadConfirmListener { activity, _, _, callBack ->
        AlertDialog.Builder(activity)
            .setMessage("是否下载该应用？")
            .setPositiveButton("下载") { _, _ -> callBack?.onConfirm() }
            .setNegativeButton("取消") { _, _ -> callBack?.onCancel() }
            .setOnCancelListener { callBack?.onCancel() }
            .show()
    }
}
