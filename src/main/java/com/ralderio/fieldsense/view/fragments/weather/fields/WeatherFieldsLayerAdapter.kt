/*
 * Shows weather map layers as RecyclerView rows, each with a title, description and radio button,
 * and tracks one chosen layer. Binding fills the texts from the layer's string resources and
 * checks the radio button only for the row equal to choice. Tapping either the button or the whole
 * row makes that layer the choice and rebinds every row, so the previous selection clears.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.semiBoldFont

/**
 * Adapter class handling the different layer options on the Weather Fields map.
 *
 * @property context Context, the context of the fragment.
 */
class WeatherFieldsLayerAdapter(
        val context: Context,
        private var layers: List<WeatherFieldsViewModel.FieldWeatherLayer>,
        currentLayer: WeatherFieldsViewModel.FieldWeatherLayer) :
        RecyclerView.Adapter<WeatherFieldsLayerAdapter.ViewHolder>() {

    /**
     * Selected layer. It starts as the layer passed to the constructor, is replaced by onClick,
     * and is compared by equality against each bound layer.
     */
    var choice: WeatherFieldsViewModel.FieldWeatherLayer

    init {
        choice = currentLayer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.weather_fields_layer_item, parent, false))

    override fun getItemCount(): Int = layers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val layer = layers[position]

        holder.title.text = context.getString(layer.labelRes)
        holder.description.text = context.getString(layer.descriptionRes)
        holder.radioButton.isChecked = layer == choice

        holder.radioButton.setOnClickListener { onClick(layer) }

        // Resolves selectableItemBackground from the theme so the row gives the standard touch
        // feedback. If the attribute does not resolve, getResourceId returns 0 and the row's
        // background is cleared.
        val outValue = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = context.obtainStyledAttributes(outValue)
        val backgroundResource = typedArray.getResourceId(0, 0)
        holder.root.setBackgroundResource(backgroundResource)

        holder.root.setOnClickListener { onClick(layer) }
    }

    /**
     * Stores the tapped layer and swaps in a new list holding the same layers in the same order.
     * It then calls notifyDataSetChanged so every visible row is rebound against the new choice.
     */
    private fun onClick(layer: WeatherFieldsViewModel.FieldWeatherLayer) {
        choice = layer
        val newList: MutableList<WeatherFieldsViewModel.FieldWeatherLayer> = mutableListOf()
        newList.addAll(layers)
        layers = newList
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once when the holder is created. The semi-bold title font and the
     * primary-coloured radio tint are set here rather than on every bind.
     */
    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        val root: View = v
        var radioButton: RadioButton = v.findViewById(R.id.radioButton)
        var title: TextView = v.findViewById(R.id.title_textView)
        var description: TextView = v.findViewById(R.id.description_textView)

        init {
            val semiBoldFont = semiBoldFont
            title.typeface = semiBoldFont

            // Tint the radioButton
            // This will color both inactive and active to color primary.
            radioButton.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary))
        }
    }
}
