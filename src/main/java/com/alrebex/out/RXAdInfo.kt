package com.alrebex.out

/**
 * What the host app is told about an ad: its unit and, once bid, its price.
 */
class RXAdInfo(val unitId: String) {
    /**
     * Stays null until a bid sets it, so toString prints "price=null".
     */
    var price: Double? = null

    override fun toString(): String = "RXAdInfo(unitId=$unitId, price=$price)"
}
