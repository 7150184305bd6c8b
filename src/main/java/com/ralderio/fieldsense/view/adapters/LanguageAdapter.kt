/*
 * Shows a list of languages, each with its name in the default locale above its name in its own
 * language, and a checkmark on the language the app currently reports. Each entry is cut down to
 * its bare language code before display. That reduced Locale is what the listener receives when a
 * row is tapped.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.LocalizationUtil
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

import java.util.Locale

/**
 * languages is a var so callers can replace it, but this adapter never notifies RecyclerView of
 * changes itself.
 */
class LanguageAdapter(private val activity: Activity, var languages: List<Locale>, private val listener: LanguageRecylerViewListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflator = LayoutInflater.from(parent.context)
        return LanguageViewHolder(inflator.inflate(R.layout.language_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindLanguageViewHolder(holder as LanguageViewHolder, position)
    }

    private fun bindLanguageViewHolder(holder: LanguageViewHolder, position: Int) {

        // Rebuilding the Locale from the language code drops country and variant, so en_US and
        // en_GB both become plain en and show the same names.
        val languageLocale = Locale(languages[position].language)

        holder.titleTextView.text = languageLocale.displayLanguage
        // For de with English as the default locale, the title reads German and the subtitle reads
        // Deutsch.
        holder.subtitleTextView.text = languageLocale.getDisplayLanguage(languageLocale)

        // Both branches set visibility because a recycled row may still show the checkmark from
        // another language.
        if (languageLocale.language == LocalizationUtil.getLanguage(activity))
            holder.checkmarkImageView.visibility = View.VISIBLE
        else
            holder.checkmarkImageView.visibility = View.GONE

        holder.layout.setOnClickListener { listener.onLanguageSelect(languageLocale) }
    }

    inner class LanguageViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val layout = mView.findViewById<ConstraintLayout>(R.id.language_layout)
        val titleTextView = mView.findViewById<TextView>(R.id.title_textview)
        val subtitleTextView = mView.findViewById<TextView>(R.id.subtitle_textview)
        val checkmarkImageView = mView.findViewById<ImageView>(R.id.checkmark_imageview)

        init {
            titleTextView.typeface = semiBoldFont
            subtitleTextView.typeface = regularFont
        }
    }
}
