/*
 * Mutable data holder pairing two Int values with a function name string.
 */
package com.cyveto.baonovel.mine.bean

data class FunctionBean (
    var img: Int,
    var functionColor: Int,
    var functionName: String
)
