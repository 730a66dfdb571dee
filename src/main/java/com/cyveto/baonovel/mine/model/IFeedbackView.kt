/*
 * Adds nothing to IBaseView; FeedbackModel reports through the inherited online success, error and
 * failure callbacks.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.base.IBaseView

interface IFeedbackView : IBaseView {
}
