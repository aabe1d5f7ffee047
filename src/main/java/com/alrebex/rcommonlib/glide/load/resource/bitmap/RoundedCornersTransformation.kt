/*
 * A Glide bitmap transformation that rounds chosen corners of a loaded image. The radius and four
 * square-corner flags are its whole state. transform, the disk cache key, equals and hashCode all
 * derive from them, so instances with equal settings share cached results.
 */
package com.alrebex.rcommonlib.glide.load.resource.bitmap

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds an image's corners by [radius] px, except the corners that [setSquareCorners] keeps square.
 */
class RoundedCornersTransformation(context: Context, private val radius: Float) : BitmapTransformation() {

    private var squareCorners = BooleanArray(4)

    /**
     * Corners kept square: left top, right top, left bottom, right bottom.
     */
    fun setSquareCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        squareCorners = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    /**
     * A square corner gets radius 0. For example, radius 12 with leftTop square gives 0 for index
     * 0 and 12 for the others.
     */
    private fun corner(index: Int) = if (squareCorners[index]) 0f else radius

    /**
     * roundedCorners takes top-left, top-right, bottom-right, bottom-left, so index 3 (right
     * bottom) is passed before index 2 (left bottom).
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, corner(0), corner(1), corner(3), corner(2))

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The flags are part of the key, so different square corners produce separate cache
        // entries.
        messageDigest.update("o$radius${squareCorners.contentToString()}".toByteArray())
    }

    override fun equals(other: Any?) = other is RoundedCornersTransformation && other.radius == radius && other.squareCorners.contentEquals(squareCorners)

    override fun hashCode() = "o$radius${squareCorners.contentToString()}".hashCode()
}
