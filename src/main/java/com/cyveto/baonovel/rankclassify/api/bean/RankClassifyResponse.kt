/*
 * Describes one rank or category entry by id, name and gender, plus a selection flag, on top of
 * BaseResponse.
 */
package com.cyveto.baonovel.rankclassify.api.bean

import com.cyveto.baonovel.base.BaseResponse

class RankClassifyResponse : BaseResponse() {
    /**
     * 此条数据id
     */
    var id:Int = 0
    /**
     * 此条数据名字（分类）
     */
    var name:String = ""
    /**
     * 此条数据性别
     */
    var gender:String = ""
    /**
     * 此条数据是否选中
     */
    var isSelect = false
}
