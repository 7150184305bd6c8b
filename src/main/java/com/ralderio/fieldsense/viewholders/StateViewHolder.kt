/*
 * Caches the views of a row that shows four stability cards inside a horizontal scroll view. Each
 * card is found by id once at construction as a CardView, an indicator View and a title TextView,
 * and the init block sets every title to the regular font.
 */
package com.ralderio.fieldsense.viewholders

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.regularFont

class StateViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val scrollView: HorizontalScrollView = mView.findViewById(R.id.scrollview)

    /**
     * The fields come in numbered triples whose ids share a prefix, such as stability_cardview1
     * with its _view and _title children, so card 1, indicator 1 and title 1 form one entry.
     */
    val stabilityCardView1: CardView = mView.findViewById(R.id.stability_cardview1)
    val stabilityIndicatorView1: View = mView.findViewById(R.id.stability_cardview1_view)
    val stabilityTextView1: TextView = mView.findViewById(R.id.stability_cardview1_title)

    val stabilityCardView2: CardView = mView.findViewById(R.id.stability_cardview2)
    val stabilityIndicatorView2: View = mView.findViewById(R.id.stability_cardview2_view)
    val stabilityTextView2: TextView = mView.findViewById(R.id.stability_cardview2_title)

    val stabilityCardView3: CardView = mView.findViewById(R.id.stability_cardview3)
    val stabilityIndicatorView3: View = mView.findViewById(R.id.stability_cardview3_view)
    val stabilityTextView3: TextView = mView.findViewById(R.id.stability_cardview3_title)

    val stabilityCardView4: CardView = mView.findViewById(R.id.stability_cardview4)
    val stabilityIndicatorView4: View = mView.findViewById(R.id.stability_cardview4_view)
    val stabilityTextView4: TextView = mView.findViewById(R.id.stability_cardview4_title)

    init {
        stabilityTextView1.typeface = regularFont
        stabilityTextView2.typeface = regularFont
        stabilityTextView3.typeface = regularFont
        stabilityTextView4.typeface = regularFont
    }
}
