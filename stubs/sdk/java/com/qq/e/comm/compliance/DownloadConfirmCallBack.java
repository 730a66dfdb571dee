// Stand-in for GDT's DownloadConfirmCallBack (com.qq.e.comm.compliance): the answer to an app-download confirmation.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
