/*
 * A span that draws and measures text with a given typeface, faking bold or italic when the text's
 * current style has one that the typeface lacks.
 */
package com.alrebex.ow.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
	
	private fun applyTypeface(paint: Paint, tf: Typeface) {
		// A paint without a typeface has the normal style.
		val oldStyle = paint.typeface?.style ?: Typeface.NORMAL
		// These are the style bits the old paint had but tf lacks: old BOLD_ITALIC (3) with a
		// NORMAL tf gives 3, so both fake bold and skew apply.
		val fakeStyle = oldStyle and tf.style.inv()
		if (fakeStyle and Typeface.BOLD != 0) {
			paint.isFakeBoldText = true
		}
		if (fakeStyle and Typeface.ITALIC != 0) {
			paint.textSkewX = -0.25f
		}
		paint.typeface = tf
	}
	
	override fun updateDrawState(drawState: TextPaint) {
		applyTypeface(drawState, typeface)
	}
	
	override fun updateMeasureState(paint: TextPaint) {
		applyTypeface(paint, typeface)
	}
	
}
