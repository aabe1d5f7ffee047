package com.alrebex.ow.mvp.presenter

import android.content.Context

/**
 * Presenter used to load content into a view list
 */
interface ListPresenter<VIEW> : Presenter<VIEW> {

    /**
     * Method names follow the fragment lifecycle, plus onRetry and onPageSelected for paging.
     */
    fun onRetry()
    fun onCreateView(context: Context)
    fun onDestroyView(context: Context)
    fun onPageSelected(index: Int)
    fun onResume()
    fun onPause()
    fun onAttach(context: Context)
    fun onStop()
    fun onDetach(context: Context)

}
