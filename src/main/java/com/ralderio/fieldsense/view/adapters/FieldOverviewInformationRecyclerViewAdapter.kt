/*
 * Builds a fixed legend screen that explains the weather indicator icons for frost, wind, rain and
 * humidity. The constructor fills items once with section headers, each followed by its icon rows,
 * reading localized strings and converting the wind thresholds into the current unit.
 * getItemViewType classifies each entry by its runtime class, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then casts the holder and the item back to that same pair
 * before copying text and icon. Headers and rows share one mixed list, and its order is the
 * display order.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont

/**
 * The activity is used only during construction, for strings and the unit converter, and is not
 * kept as a field.
 */
class FieldOverviewInformationRecyclerViewAdapter(
        activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only IndicatorHeader and Indicator values: the built list has 17 entries, with headers
     * at positions 0, 4, 9 and 13. Any other type would be treated as an indicator and fail its
     * cast when bound.
     */
    var items: List<Any> = listOf()

    init {
        val unitConverter = UnitConverter.getInstance(activity)
        // The 3 and 5 limits are converted to the current wind unit and passed through roundTo(2).
        // The !! throws if the converter yields null, so construction fails instead of showing
        // empty limits.
        val lowWindSpeedThreshold = unitConverter.convertWindSpeed(3f)!!.roundTo(2)
        val highWindSpeedThreshold = unitConverter.convertWindSpeed(5f)!!.roundTo(2)
        // Each header is followed by its own rows, and this order is the on-screen order. The
        // three wind texts embed the thresholds: with converted values 1.5 and 2.5 and unit text
        // U, the good row receives "1.5 U", the poor row "1.5-2.5 U" and the bad row "2.5 U".
        items = listOf(
                IndicatorHeader(
                        activity.getString(R.string.field_overview_information__frost_header_title),
                        activity.getString(R.string.field_overview_information__frost_header_subtitle)
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__frost_invalid),
                        R.drawable.ic_weather_indicator_temperature_invalid
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__frost_inactive),
                        R.drawable.ic_weather_indicator_temperature_inactive
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__frost_active),
                        R.drawable.ic_weather_indicator_temperature_active
                ),
                IndicatorHeader(
                        activity.getString(R.string.field_overview_information__wind_header_title),
                        activity.getString(R.string.field_overview_information__wind_header_subtitle)
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__wind_invalid),
                        R.drawable.ic_weather_indicator_wind_invalid
                ),
                Indicator(
                        String.format(
                                activity.getString(R.string.field_overview_information__wind_good_formatted),
                                String.format(
                                        "%s %s",
                                        lowWindSpeedThreshold,
                                        activity.getString(unitConverter.getWindSpeedUnitRes())
                                )
                        ),
                        R.drawable.ic_weather_indicator_wind_good
                ),
                Indicator(
                        String.format(
                                activity.getString(R.string.field_overview_information__wind_poor_formatted),
                                String.format(
                                        "%s-%s %s",
                                        lowWindSpeedThreshold,
                                        highWindSpeedThreshold,
                                        activity.getString(unitConverter.getWindSpeedUnitRes())
                                )
                        ),
                        R.drawable.ic_weather_indicator_wind_poor
                ),
                Indicator(
                        String.format(
                                activity.getString(R.string.field_overview_information__wind_bad_formatted),
                                String.format(
                                        "%s %s",
                                        highWindSpeedThreshold,
                                        activity.getString(unitConverter.getWindSpeedUnitRes())
                                )
                        ),
                        R.drawable.ic_weather_indicator_wind_bad
                ),
                IndicatorHeader(
                        activity.getString(R.string.field_overview_information__rain_header_title),
                        activity.getString(R.string.field_overview_information__rain_header_subtitle)
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__rain_invalid),
                        R.drawable.ic_weather_indicator_precipitation_invalid
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__rain_inactive),
                        R.drawable.ic_weather_indicator_precipitation_inactive
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__rain_active),
                        R.drawable.ic_weather_indicator_precipitation_active
                ),
                IndicatorHeader(
                        activity.getString(R.string.field_overview_information__humidity_header_title),
                        activity.getString(R.string.field_overview_information__humidity_header_subtitle)
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__humidity_invalid),
                        R.drawable.ic_weather_indicator_humidity_invalid
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__humidity_inactive),
                        R.drawable.ic_weather_indicator_humidity_inactive
                ),
                Indicator(
                        activity.getString(R.string.field_overview_information__humidity_active),
                        R.drawable.ic_weather_indicator_humidity_active
                )
        )
    }

    /**
     * These numbers are the RecyclerView view type ids that getItemViewType returns and that
     * onCreateViewHolder and onBindViewHolder compare against.
     */
    enum class ViewType(val type: Int) {
        HEADER(0),
        INDICATOR(1)
    }

    /**
     * Only HEADER is tested, so every other id, including unknown ones, inflates the indicator
     * layout. Inflating with attachToRoot false lets RecyclerView attach the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.HEADER.type) {
            IndicatorHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.field_overview_info_indicator_header, parent, false
                    )
            )
        } else {
            IndicatorViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.field_overview_info_indicator, parent, false
                    )
            )
        }
    }

    /**
     * Decides by the item's class, so position 4 (the wind header) yields 0 and position 5 yields
     * 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is IndicatorHeader) {
            ViewType.HEADER.type
        } else {
            ViewType.INDICATOR.type
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Uses the holder's own view type, which was set from getItemViewType when the holder was
     * created, so the cast matches the holder class. The item at position must be of the same
     * kind, or the cast in the bind method throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == ViewType.HEADER.type) {
            bindIndicatorHeaderViewHolder(holder as IndicatorHeaderViewHolder, position)
        } else {
            bindIndicatorViewHolder(holder as IndicatorViewHolder, position)
        }
    }

    /**
     * Copies both header strings; the header layout has no image to set.
     */
    private fun bindIndicatorHeaderViewHolder(viewHolder: IndicatorHeaderViewHolder, position: Int) {
        val header = items[position] as IndicatorHeader
        viewHolder.titleTextView.text = header.title
        viewHolder.subtitleTextView.text = header.subtitle
    }

    /**
     * Sets both text and icon on every bind, so a recycled row never keeps the previous row's
     * icon.
     */
    private fun bindIndicatorViewHolder(viewHolder: IndicatorViewHolder, position: Int) {
        val indicator = items[position] as Indicator
        viewHolder.titleTextView.text = indicator.title
        viewHolder.indicatorImageView.setImageResource(indicator.icon)
    }

    inner class IndicatorHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val subtitleTextView: TextView = mView.findViewById(R.id.subtitle_textview)

        /**
         * Typefaces are applied once, when the holder is created. Binding changes only the text,
         * so recycled views keep these fonts.
         */
        init {
            titleTextView.typeface = boldFont
            subtitleTextView.typeface = regularFont
        }
    }

    /**
     * Only the title font is fixed here; the icon is set on each bind.
     */
    inner class IndicatorViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val indicatorImageView: ImageView = mView.findViewById(R.id.indicator_imageview)

        init {
            titleTextView.typeface = regularFont
        }
    }

    /**
     * Section title row; both strings are read from resources at construction.
     */
    data class IndicatorHeader(val title: String, val subtitle: String)

    /**
     * icon is a drawable resource id, passed to setImageResource when bound.
     */
    data class Indicator(val title: String, val icon: Int)
}
