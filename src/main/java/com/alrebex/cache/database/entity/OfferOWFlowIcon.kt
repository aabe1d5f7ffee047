/*
 * Offer-wall flow icon offers, stored in their own table with the shared offer-wall columns.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_ow_offer_flowicon")
class OfferOWFlowIcon : OfferOWBase()
