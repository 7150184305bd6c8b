/*
 * Compound view that inflates the message layout into itself and styles it, with a bold title and
 * button and a regular message.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import kotlinx.android.synthetic.main.message_view.view.*

class MessageView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) :
    LinearLayout(context, attrs, defStyle, defStyleRes) {
    init {
        // Attaching to this view makes the layout's children direct children here; the synthetic
        // references below resolve only after this call.
        LayoutInflater.from(context).inflate(R.layout.message_view, this, true)
        title_textview.typeface = boldFont
        message_textview.typeface = regularFont
        message_button.typeface = boldFont
    }
}
