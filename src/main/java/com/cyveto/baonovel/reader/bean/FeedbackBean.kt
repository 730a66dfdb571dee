package com.cyveto.baonovel.reader.bean

/** A reason to report a chapter; opinionId is sent as report_type. */
class FeedbackBean(var opinionId: Int, var name: String, var isSelect: Boolean)
