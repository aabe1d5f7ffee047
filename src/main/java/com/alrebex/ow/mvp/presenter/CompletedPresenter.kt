/*
 * Presenter contract for CompletedView that lets a caller update the item at a position with an
 * OnGoingBean.
 */
package com.alrebex.ow.mvp.presenter

import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.view.CompletedView

interface CompletedPresenter : Presenter<CompletedView> {
    fun updateItem(position: Int, onGoingBean: OnGoingBean)
}
