/*
 * Models the multi-channel response, which carries banners, category panels and per-channel book
 * sections in one body. Its PanelDTO entries feed the tiles in LibraryRankAdapter.
 */
package com.cyveto.baonovel.library.api.bean

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.bean.BookDTO

/**
 * 多频道数据接口返回
 */
class ChannelListResponse : BaseResponse() {

    /**
     * Kept as text, so any check against it compares strings.
     */
    var show_rank_cat: String = ""
    var banner: List<BannerDTO>? = null
    var panel: List<PanelDTO>? = null
    var chan: List<ChanDTO>? = null

    class BannerDTO{
        var id: String = ""
        var app_id: String = ""
        var version: String = ""
        var channel: String = ""
        var chan_id: String = ""
        var tmp_id: String = ""
        var item_id: String = ""
        var book_id: String = ""
        var title: String = ""
        var url: String = ""
        var img: String = ""
        var status: String = ""
        var weight: String = ""
        var target: String = ""

        var book_tmp_id: String = ""
    }

    /**
     * bg_color and icon may be empty; LibraryRankAdapter then skips both and sets only the title.
     */
    class PanelDTO {
        var title: String = ""
        var bg_color: String = ""
        var icon: String = ""
        var target: String = ""

        var tmp_id: String = ""
    }

    class ChanDTO {
        var chan_name: String = ""
        var book_num: String = ""
        var direction: String = ""

        var tmp_id: String = ""
        /**
         * Like the other list fields, this starts as null, so readers check it before iterating.
         */
        var book: List<BookDTO>? = null
    }
}
