package com.alrebex.ow.mvp.model

import android.content.Context

/**
 * The wall's gates: the stored terms acceptance, and the events of the gate screens.
 */
interface TermsModel {

    fun isTermsAccepted(context: Context): Boolean

    /**
     * A rejection is stored too, as false.
     */
    fun saveTermsAccepted(context: Context, accept: Boolean)

    fun trackIconClick(index: Int)

    /**
     * Each track method reports one event. None of them changes the stored acceptance.
     */
    fun trackProtocolImpression()

    fun trackProtocolAcceptClick()

    fun trackProtocolRejectClick()

    fun trackProtocolIntImpression()

    fun trackProtocolIntYesClick()

    fun trackProtocolIntNoClick()

    fun trackAuthImpression()

    fun trackAuthAcceptClick()

    fun trackAuthRejectClick()

    fun trackRiskPopupImpression()

    fun trackRiskPopupClick()

    fun trackHomePageImpression()
}
