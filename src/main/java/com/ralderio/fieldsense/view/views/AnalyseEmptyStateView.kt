/*
 * A LinearLayout that inflates a fixed empty-state layout into itself and sets bold and regular
 * fonts on its title and body text. Callers fill the texts through the title and content
 * properties.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont

class AnalyseEmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * The "= null" initializer writes the backing field directly and skips this setter. So no
     * lookup runs before init has inflated the layout, and only later assignments reach the
     * TextView.
     */
    var title: String? = null
        set(value) {
            findViewById<TextView>(R.id.title_textview).text = value
        }

    var content: String? = null
        set(value) {
            findViewById<TextView>(R.id.content_textview).text = value
        }

    /**
     * Inflating with attachToRoot true adds the layout as children of this view. That must happen
     * before the findViewById calls here and in the setters.
     */
    init {
        // Inflater
        val inflater = LayoutInflater.from(context)
        // Inflating content view
        inflater.inflate(R.layout.analyse_empty_state_view, this, true)
        // View ref
        findViewById<TextView>(R.id.title_textview).typeface = boldFont
        findViewById<TextView>(R.id.content_textview).typeface = regularFont
    }
}
