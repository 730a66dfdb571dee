/*
 * Holds one book entry from a rank or category book list, adding book, author, chapter and
 * category fields to BaseResponse.
 */
package com.cyveto.baonovel.rankclassify.api.bean

import com.cyveto.baonovel.base.BaseResponse

/**
 * Every field is a String that starts empty rather than null, so counts such as the read and word
 * numbers are kept as text.
 */
class RankBookResponse : BaseResponse(){
    /**
     * 书籍id
     */
    var book_id:String = ""
    /**
     * 书籍阅读热度
     */
    var book_read_num:String = ""
    /**
     * 书籍字数
     */
    var book_word_num:String = ""
    /**
     * 书籍logo
     */
    var book_logo:String = ""
    /**
     * 书籍标签
     */
    var book_tags:String = ""
    /**
     * 书籍名字
     */
    var book_name:String = ""
    /**
     * 书籍简介
     */
    var book_brief:String = ""
    /**
     * 书籍作者
     */
    var author_name:String = ""
    /**
     * 书籍封面
     */
    var book_cover:String = ""
    /**
     * 书籍最新章节
     */
    var chapter_new_name:String = ""
    /**
     * 书籍最新章节id
     */
    var chapter_new_id:String = ""
    /**
     * 书籍是否完结
     */
    var book_is_action:String = ""
    /**
     * 所属分类id
     */
    var category_id:String = ""
    /**
     * 所属分类名字
     */
    var category_name:String = ""

}
