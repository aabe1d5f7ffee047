/*
 * Draws a stretch of text at its own font size, centered vertically in the line instead of sitting
 * on the shared baseline. getSize reports the width at that size and leaves the font metrics
 * untouched, so line height follows the surrounding text.
 */
package com.alrebex.ow.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

class VerticalCenterSpan(private val fontSize: Float) : ReplacementSpan() {

    private fun createTextPaint(srcPaint: Paint): TextPaint {
        return TextPaint(srcPaint).apply {
            textSize = fontSize
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val textSpan = text.subSequence(start, end)
        val textPaint = createTextPaint(paint)
        return textPaint.measureText("$textSpan").toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val textSpan = text.subSequence(start, end)
        val textPaint = createTextPaint(paint)

        val fm: Paint.FontMetricsInt = textPaint.fontMetricsInt
        val middle = (bottom + top) / 2
        // Shifts the baseline so the glyph box's center, y plus half of ascent plus descent, meets
        // the line's middle. Example: top 0, bottom 60, y 45, ascent -20 and descent 5 give middle
        // 30, offset (90-15)/2-30 = 7 and realY 38.
        val toCenterOffset = (2 * y + fm.ascent + fm.descent) / 2 - middle
        val realY = y - toCenterOffset
        canvas.drawText("$textSpan", x, realY.toFloat(), textPaint)
    }
}
