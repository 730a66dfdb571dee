/*
 * Callback type that RankModel reports to; it adds nothing beyond IBaseView.
 */
package com.cyveto.baonovel.rankclassify.model

import com.cyveto.baonovel.base.IBaseView

interface IRankView: IBaseView{
}
