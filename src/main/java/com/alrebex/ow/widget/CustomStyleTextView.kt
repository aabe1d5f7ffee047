/*
 * Text view that builds styled text in steps. setContent stores a SpannableString, applyBoldStyle
 * and applySizeStyle add spans to it and return this for chaining, and render displays it. Calls
 * made before setContent only log an error and change nothing, and a later setContent discards
 * earlier spans.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.TextView
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.utils.RXLogUtil

class CustomStyleTextView : TextView {

    private var content: SpannableString? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    private fun hasContent(): Boolean {
        if (content == null) {
            RXLogUtil.e("Use AwardTextView, please setContent first!!!")
            return false
        }
        return true
    }

    /**
     * Only the first occurrence of boldContent is bolded, because its position comes from indexOf.
     */
    fun applyBoldStyle(boldContent: String): CustomStyleTextView {
        if (!hasContent()) return this
        if (content!!.contains(boldContent)) {
            val styleSpan = StyleSpan(Typeface.BOLD)
            val startIndex = content!!.indexOf(boldContent)
            val endIndex = startIndex + boldContent.length
            content!!.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    /**
     * needCenterAlignment has a default, but smallSpSize after it does not, so callers can skip it
     * only with named arguments.
     */
    fun applySizeStyle(sizeContent: String,
                       largeSpSize: Int,
                       needCenterAlignment: Boolean = true,
                       smallSpSize: Int): CustomStyleTextView {
        if (!hasContent()) return this
        if (content!!.contains(sizeContent)) {
            // AbsoluteSizeSpan takes pixels here, converted from sp by DensityUtils.
            val sizeSpan =
                AbsoluteSizeSpan(DensityUtils.spToPx(context, largeSpSize.toFloat()))
            val startIndex = content!!.indexOf(sizeContent)
            val endIndex = startIndex + sizeContent.length
            content!!.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // For "Earn 100 coins" with sizeContent "100", startIndex is 5 and endIndex is 8.
            // VerticalCenterSpan then covers [0,4) "Earn" and [9,14) "coins", and the spaces next
            // to the number get no span.
            if (needCenterAlignment) {
                // align center for the small font size views
                val smallSize = DensityUtils.spToPx(context, smallSpSize.toFloat())
                // A match at index 0 or 1 gets no leading span, and a match ending the text gets
                // no trailing span.
                if (startIndex > 1) {
                    content!!.setSpan(VerticalCenterSpan(smallSize.toFloat()), 0, startIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                if (endIndex < content!!.length) {
                    content!!.setSpan(VerticalCenterSpan(smallSize.toFloat()), endIndex + 1, content!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return this
    }

    fun setContent(content: String): CustomStyleTextView {
        this.content = SpannableString(content)
        return this
    }

    fun render() {
        if (!hasContent()) return
        text = content
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
