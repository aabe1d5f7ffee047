/*
 * Native icon offers, stored in their own table with only the shared offer columns.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_offer_native_icon")
class OfferNativeIcon : OfferBase()
