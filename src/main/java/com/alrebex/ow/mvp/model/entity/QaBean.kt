/*
 * Pairs a question with its answer and a collapse flag that invertCollapse flips for display.
 */
package com.alrebex.ow.mvp.model.entity

data class QaBean(val question: String, val answer: String, var collapseStatus: Boolean = false) {

    /**
     * 切换折叠状态并返回新的状态。
     */
    fun invertCollapse(): Boolean {
        this.collapseStatus = !this.collapseStatus
        return this.collapseStatus
    }
}
