package com.cyveto.baonovel.base

/**
 * Parent of every request body; Gson serialises the subclass fields.
 */
open class BaseRequest
