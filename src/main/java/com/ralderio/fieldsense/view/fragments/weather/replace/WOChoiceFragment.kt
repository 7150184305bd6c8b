/*
 * Shows a page with an optional title, optional content and up to two tappable cards, built from
 * the ChoiceFragmentData given to newInstance. onCreateView inflates rootView and then calls
 * setup, which hides each view or card whose text is null. Card taps go to data.listener as
 * topButtonPressed or bottomButtonPressed, and update ignores its input, so the page stays as
 * first built.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOChoiceFragment : Fragment(), PageFragmentInterface {
    override lateinit var rootView: View
    private lateinit var data: ChoiceFragmentData

    companion object {
        /**
         * Sets data straight on the new instance; setup reads it, so it must be set before the
         * view is created.
         */
        fun newInstance(data: ChoiceFragmentData): WOChoiceFragment {
            val woChoiceFragment = WOChoiceFragment()
            woChoiceFragment.data = data
            return woChoiceFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // rootView is assigned before setup because every lookup in setup goes through it.
        rootView = inflater.inflate(R.layout.wo_choice_fragment_layout, container, false)
        setup()
        return rootView
    }

    override fun setup() {
        rootView.findViewById<TextView>(R.id.title_textview).typeface = boldFont
        // also yields the title itself, so the ?: branch runs only when the title is null; the
        // colour is applied only to a shown title.
        data.title?.also {
            rootView.findViewById<TextView>(R.id.title_textview).text = it
            data.titleTextColor?.let {
                rootView.findViewById<TextView>(R.id.title_textview).setTextColor(it)
            }
        } ?: run {
            rootView.findViewById<TextView>(R.id.title_textview).visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.content_textview).typeface = semiBoldFont
        data.content?.let {
            rootView.findViewById<TextView>(R.id.content_textview).text = it
        } ?: run {
            rootView.findViewById<TextView>(R.id.content_textview).visibility = View.GONE
        }

        rootView.findViewById<TextView>(R.id.top_card_title).typeface = boldFont
        rootView.findViewById<TextView>(R.id.top_card_subtitle).typeface = semiBoldFont
        // The let block ends in setOnClickListener, which returns Unit, so the card is hidden only
        // when topTitle is null; topSubtitle is set even when null, leaving that text empty.
        data.topTitle?.let {
            rootView.findViewById<TextView>(R.id.top_card_title).text = it
            rootView.findViewById<TextView>(R.id.top_card_subtitle).text = data.topSubtitle

            data.topButtonTextColor?.let {
                rootView.findViewById<TextView>(R.id.top_card_title).setTextColor(it)
                rootView.findViewById<TextView>(R.id.top_card_subtitle).setTextColor(it)
            }

            rootView.findViewById<CardView>(R.id.top_card).setOnClickListener {
                // With no listener the tap does nothing.
                data.listener?.topButtonPressed()
            }
        } ?: run {
            rootView.findViewById<CardView>(R.id.top_card).visibility = View.GONE
        }

        rootView.findViewById<TextView>(R.id.bottom_card_title).typeface = boldFont
        rootView.findViewById<TextView>(R.id.bottom_card_subtitle).typeface = semiBoldFont
        // Mirrors the top card: a null bottomTitle hides the card, and one colour tints both
        // texts.
        data.bottomTitle?.let {
            rootView.findViewById<TextView>(R.id.bottom_card_title).text = it
            rootView.findViewById<TextView>(R.id.bottom_card_subtitle).text = data.bottomSubtitle

            data.bottomButtonTextColor?.let {
                rootView.findViewById<TextView>(R.id.bottom_card_title).setTextColor(it)
                rootView.findViewById<TextView>(R.id.bottom_card_subtitle).setTextColor(it)
            }

            rootView.findViewById<CardView>(R.id.bottom_card).setOnClickListener {
                data.listener?.bottomButtonPressed()
            }
        } ?: run {
            rootView.findViewById<CardView>(R.id.bottom_card).visibility = View.GONE
        }
    }

    /**
     * Accepts any value and ignores it.
     */
    override fun update(data: Any?) {}
}
