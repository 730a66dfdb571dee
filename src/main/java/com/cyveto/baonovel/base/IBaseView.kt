package com.cyveto.baonovel.base

interface IBaseView {
    /** code 0 */
    fun onlineSuccess(json: BaseResponse)

    /** any other code */
    fun onlineError(json: BaseResponse)

    /** transport or parse failure */
    fun onlineFailure(e: Throwable)
}
