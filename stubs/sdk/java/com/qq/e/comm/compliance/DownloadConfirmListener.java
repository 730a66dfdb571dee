// Stand-in for GDT's DownloadConfirmListener (com.qq.e.comm.compliance): asks the app to confirm an ad's app download.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
