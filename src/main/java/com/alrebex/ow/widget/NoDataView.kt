/*
 * Empty-state view that inflates roulax_layout_nodata into itself and puts the noDataText
 * attribute in its content text view, or an empty string when the attribute is absent.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alrebex.open.R

class NoDataView : FrameLayout {

    /**
     * Instances created in code pass null attrs, so their text stays empty.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        var noDataText = ""

        context.obtainStyledAttributes(attrs, R.styleable.RoulaxNoDataView).apply {
            if (hasValue(R.styleable.RoulaxNoDataView_noDataText)) {
                noDataText = getString(R.styleable.RoulaxNoDataView_noDataText) ?: ""
            }

            // Returns the typed array for reuse; it must not be read after this call.
            recycle()
        }

        View.inflate(context, R.layout.roulax_layout_nodata, this).apply {
            val tvNoDataContent: TextView = findViewById(R.id.roulax_nodata_content)
            tvNoDataContent.text = noDataText
        }
    }
}
