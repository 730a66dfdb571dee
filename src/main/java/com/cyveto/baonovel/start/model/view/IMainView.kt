/*
 * Screen contract for the main activity, adding nothing beyond IBaseView.
 */
package com.cyveto.baonovel.start.model.view

import com.cyveto.baonovel.base.IBaseView

interface IMainView : IBaseView
