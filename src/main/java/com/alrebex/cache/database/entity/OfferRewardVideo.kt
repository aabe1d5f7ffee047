/*
 * Reward video offers, stored in their own table with the video end card column.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_offer_reward_video")
class OfferRewardVideo : OfferVideo()
