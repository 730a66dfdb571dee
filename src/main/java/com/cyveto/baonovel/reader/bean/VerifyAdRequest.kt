package com.cyveto.baonovel.reader.bean

import com.cyveto.baonovel.base.BaseRequest

/** Body of v1/ad/report. */
class VerifyAdRequest : BaseRequest()
