/*
 * Turns a list of WeatherStation objects into RecyclerView cards using one of three layouts: full
 * readings, initializing, or no data. getItemViewType picks the layout from the station's status
 * and hasData(). onCreateViewHolder inflates the matching holder, and onBindViewHolder sends each
 * holder to its own bind method. In the full card, flags from DigitalStore decide whether wind
 * direction, gust, pressure trend and lux are shown. Card, rain-icon and warning clicks go to the
 * optional listener, and weatherStations is read by index at bind time, so replacing it only takes
 * effect on screen after the RecyclerView is notified.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.LightCondition
import com.ralderio.fieldsense.model.enums.StationStatus
import com.ralderio.fieldsense.model.enums.WeatherStationIndicator
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.extraBoldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

/**
 * Displays weather station summary cards with FEATURE flag controlled sensor visibility.
 */
class StationSummaryRecyclerViewAdapter(
    private val activity: Activity,
    var weatherStations: List<WeatherStation>,
    private val mListener: StationSummaryFragment.StationSummaryListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these ints and the create and bind methods compare against them, so
     * each value must stay distinct from the others.
     */
    enum class ViewType(val type: Int) {
        OPERATIONAL(0),
        INITIALIZING(3),
        NO_DATA(4)
    }

    /**
     * Any viewType other than OPERATIONAL or INITIALIZING gets the no-data layout. Views are
     * inflated with attachToRoot false because the RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.OPERATIONAL.type -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_station_summary_list_item_station, parent, false)
                WeatherStationViewHolder(view)
            }
            ViewType.INITIALIZING.type -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_station_summary_list_item_initializing, parent, false)
                InitializingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_station_summary_list_item_no_data, parent, false)
                NoDataViewHolder(view)
            }
        }
    }

    /**
     * Worked cases: OPERATIONAL with data gives 0, OPERATIONAL without data gives 4, INITIALIZING
     * gives 3 whatever its data, and every other status gives 4. The status must be non-null,
     * because the !! throws on null.
     */
    override fun getItemViewType(position: Int): Int {
        val station = weatherStations[position]
        val hasData = station.hasData()

        return when (station.status!!) {
            StationStatus.INITIALIZING -> ViewType.INITIALIZING.type
            StationStatus.OPERATIONAL -> {
                if (hasData) ViewType.OPERATIONAL.type else ViewType.NO_DATA.type
            }
            else -> ViewType.NO_DATA.type
        }
    }

    /**
     * holder.itemViewType is the value getItemViewType returned when this holder was created, so
     * each cast matches the holder class that onCreateViewHolder built.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when (holder.itemViewType) {
            ViewType.OPERATIONAL.type -> bindWeatherStationHolder(holder as WeatherStationViewHolder, pos)
            ViewType.INITIALIZING.type -> bindInitializingHolder(holder as InitializingViewHolder, pos)
            ViewType.NO_DATA.type -> bindNoDataHolder(holder as NoDataViewHolder, pos)
            else -> bindInitializingHolder(holder as InitializingViewHolder, pos)
        }
    }

    /**
     * Holders are recycled, so every view is first reset to a placeholder or default visibility
     * before real values are applied. Without the reset, readings, icons or the warning button
     * from a previously bound station would stay visible.
     */
    private fun bindWeatherStationHolder(holder: WeatherStationViewHolder, position: Int) {
        val station = weatherStations[position]

        holder.titleTextView.text = station.getDeviceName()
        holder.contentLayout.setOnClickListener {
            mListener?.onCardClicked(station)
        }

        val current = station.current

        // Show placeholders for all sensors
        holder.airTempTextView.text = "\u2014"
        holder.soilTempTextView.text = "\u2014"
        holder.rainTextView.text = "\u2014"
        // The unit label is looked up from UnitConverter on every bind, so it follows the current
        // unit setting rather than the one in effect when the holder was created.
        holder.rainUnitTextView.text = activity.getString(
            UnitConverter.getInstance(activity).getPrecipitationUnitRes()
        )
        holder.windTextView.text = "\u2014"
        holder.windGustTextView.text = "\u2014"
        // Gust visibility is restored here because the view may have been hidden while bound to an
        // earlier station.
        holder.windGustTextView.visibility = View.VISIBLE
        holder.windUnitTextView.text = activity.getString(
            UnitConverter.getInstance(activity).getWindSpeedUnitRes()
        )
        holder.humidityTextView.text = "\u2014"
        holder.airPressureTextView.text = "\u2014"
        // INVISIBLE rather than GONE keeps the space for the trend and lux icons, so the card
        // layout does not shift when they are absent.
        holder.airPressureImageView.visibility = View.INVISIBLE
        holder.luxView.visibility = View.INVISIBLE
        holder.warningButton.visibility = View.GONE

        // Populate data when available
        current?.airTemp?.let { holder.airTempTextView.text = roundTo(it, 1) }
        // The second argument to roundTo is the digit count per sensor: temperatures and wind use
        // 1, rainfall 2 and humidity 0. Null readings leave the dash placeholder in place.
        current?.soilTemp?.let { holder.soilTempTextView.text = roundTo(it, 1) }
        current?.rainfall?.let { holder.rainTextView.text = roundTo(it, 2) }
        current?.windSpeed?.let { holder.windTextView.text = roundTo(it, 1) }

        // Wind direction (FEATURE controlled)
        if (DigitalStore.instance.isFeatureEnabled("FEATURE_WEATHER_STATION_SENSOR_WIND_GUST")) {
            // With this flag on, the arrow icon and the direction text exclude each other: a known
            // direction hides the icon and shows the short resource string, while a null direction
            // keeps the icon. With the flag off, only the icon shows.
            holder.windImageView.visibility = if (current?.windDirection != null) View.GONE else View.VISIBLE
            holder.windDirectionTextView.visibility = if (current?.windDirection != null) View.VISIBLE else View.GONE
            current?.windDirection?.let {
                val resString = activity.getString(it.shortRes)
                holder.windDirectionTextView.text = resString
            }
        } else {
            holder.windImageView.visibility = View.VISIBLE
            holder.windDirectionTextView.visibility = View.GONE
        }

        // Wind gust (FEATURE controlled)
        if (DigitalStore.instance.isFeatureEnabled("FEATURE_WEATHER_STATION_SENSOR_WIND_GUST")) {
            // If the flag is on but windGust is null, the dash placeholder from the reset remains.
            current?.windGust?.let { holder.windGustTextView.text = roundTo(it, 1) }
        } else {
            // With the flag off, the gust text is emptied, but the view itself stays VISIBLE from
            // the reset above.
            holder.windGustTextView.text = null
        }

        current?.humidity?.let { holder.humidityTextView.text = roundTo(it, 0) }

        // Air pressure (trend is FEATURE controlled)
        current?.airPressure?.let {
            // A reading is written only when it is not NaN and the station reports data. Otherwise
            // the dash stays, so a NaN value is never printed.
            if (!it.isNaN() && station.hasData()) {
                holder.airPressureTextView.text = roundTo(it, 0)
            }
        }

        // The trend icon appears only when this flag is on and pressureTrend is non-null. In every
        // other case it stays INVISIBLE from the reset.
        if (DigitalStore.instance.isFeatureEnabled("FEATURE_WEATHER_STATION_SENSOR_AIR_PRESSURE")) {
            current?.pressureTrend?.let {
                holder.airPressureImageView.visibility = View.VISIBLE
                holder.airPressureImageView.setImageDrawable(
                    ContextCompat.getDrawable(activity, it.iconRes)
                )
            }
        }

        // Lux (FEATURE controlled)
        if (DigitalStore.instance.isFeatureEnabled("FEATURE_WEATHER_STATION_SENSOR_LUMOSITY")) {
            // The lux value is mapped to a LightCondition bucket by fromLux, and that bucket's
            // drawable is shown. NaN readings leave the icon hidden.
            current?.luminosity?.let {
                if (!it.isNaN()) {
                    val light = LightCondition.fromLux(it)
                    val mFrameAnimation = ContextCompat.getDrawable(activity, light.iconRes)
                    holder.luxView.setImageDrawable(mFrameAnimation)
                    holder.luxView.visibility = View.VISIBLE
                }
            }
        }

        // Rain indicator
        val indicateRain = (current?.rain1H ?: 0f) > 0
        // A null rain1H counts as 0, so only a positive last-hour value such as 0.2 gets the
        // highlighted droplet icon. clearColorFilter removes the grey SRC_IN tint that a recycled
        // holder may still carry from the else branch.
        if (indicateRain) {
            holder.rainImageView.setImageResource(R.drawable.ic_droplets_white_on_blue)
            holder.rainImageView.clearColorFilter()
        } else {
            holder.rainImageView.setImageResource(R.drawable.ic_droplets_blue_on_alpha)
            holder.rainImageView.setColorFilter(
                ContextCompat.getColor(activity, R.color.md_blue_grey_400),
                PorterDuff.Mode.SRC_IN
            )
        }

        // The listener is set again on every bind and captures this bind's indicateRain. A tap on
        // a card without rain does nothing.
        holder.rainImageView.setOnClickListener {
            if (indicateRain) {
                mListener?.onIndicatorClicked(WeatherStationIndicator.RAIN)
            }
        }

        // Warning button for stations without location
        if (station.getLatLngForStation() == null) {
            // The warning appears only when the station has no location. Its reset to GONE above
            // covers recycled holders whose previous station did have one.
            holder.warningButton.visibility = View.VISIBLE
        }
        // The click handler is attached on every bind, but it can only fire while the button is
        // visible, that is, for stations without a location.
        holder.warningButton.setOnClickListener {
            mListener?.onWarningButtonClicked(station.label)
        }
    }

    /**
     * Initializing cards get a name only and no click handler, so tapping them does not notify the
     * listener.
     */
    private fun bindInitializingHolder(holder: InitializingViewHolder, pos: Int) {
        val station = weatherStations[pos]
        holder.weatherStation = station
        holder.stationNameText.text = station.getDeviceName()
    }

    /**
     * The whole no-data card forwards clicks to onCardClicked, just like the content area of the
     * full card.
     */
    private fun bindNoDataHolder(holder: NoDataViewHolder, pos: Int) {
        val weatherStation = weatherStations[pos]
        holder.weatherStation = weatherStation
        holder.stationNameText.text = weatherStation.getDeviceName()
        holder.cardView.setOnClickListener {
            mListener?.onCardClicked(weatherStation)
        }
    }

    /**
     * Item count follows the current list, so it matches the indices used by getItemViewType and
     * the bind methods only while the list is unchanged between notifications.
     */
    override fun getItemCount(): Int = weatherStations.size

    /**
     * ViewHolder for the standard operational station card.
     */
    open inner class WeatherStationViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Each view is looked up once when the holder is created. Binding then only assigns
         * values, with no repeated findViewById calls.
         */
        val contentLayout: ConstraintLayout = mView.findViewById(R.id.station_content_layout)
        val titleTextView: TextView = mView.findViewById(R.id.station_summary_list_item_title2)
        var rainImageView: ImageView = mView.findViewById(R.id.summary_list_item_rain_image_view)
        val airTempTextView: TextView = mView.findViewById(R.id.weather_summary_air_temp2)
        val soilTempTextView: TextView = mView.findViewById(R.id.weather_summary_soil_temp2)
        var luxView: ImageView = mView.findViewById(R.id.station_summary_list_item_lux_view2)
        val rainTextView: TextView = mView.findViewById(R.id.station_summary_list_item_rain_textview)
        val rainUnitTextView: TextView = mView.findViewById(R.id.station_summary_list_item_rain_unit)
        val windTextView: TextView = mView.findViewById(R.id.station_summary_list_item_wind_textview)
        val windGustTextView: TextView = mView.findViewById(R.id.station_summary_list_item_wind_gust_textview)
        val windUnitTextView: TextView = mView.findViewById(R.id.station_summary_list_item_wind_unit)
        val windImageView: ImageView = mView.findViewById(R.id.station_summary_list_item_wind_imageview)
        val windDirectionTextView: TextView = mView.findViewById(R.id.station_summary_list_item_wind_direction)
        val humidityTextView: TextView = mView.findViewById(R.id.station_summary_list_item_humidity_textview)
        val humidityUnitTextView: TextView = mView.findViewById(R.id.station_summary_list_item_humidity_unit)
        val airPressureTextView: TextView = mView.findViewById(R.id.station_summary_list_item_air_pressure_textview)
        val airPressureUnitTextView: TextView = mView.findViewById(R.id.station_summary_list_item_air_pressure_unit)
        val airPressureImageView: ImageView = mView.findViewById(R.id.station_summary_list_item_air_pressure_imageview)
        val warningButton: ImageButton = mView.findViewById(R.id.station_summary_list_item_warning_button)

        /**
         * Typefaces are applied once per holder here rather than on every bind, since they do not
         * depend on the station.
         */
        init {
            titleTextView.typeface = boldFont
            airTempTextView.typeface = boldFont
            soilTempTextView.typeface = boldFont
            rainTextView.typeface = boldFont
            rainUnitTextView.typeface = regularFont
            windTextView.typeface = boldFont
            windUnitTextView.typeface = regularFont
            windDirectionTextView.typeface = extraBoldFont
            humidityTextView.typeface = boldFont
            humidityUnitTextView.typeface = regularFont
            airPressureTextView.typeface = boldFont
            airPressureUnitTextView.typeface = regularFont
        }
    }

    /**
     * ViewHolder for stations that are initializing.
     */
    inner class InitializingViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * This field is set by bindInitializingHolder and stays null until the holder's first
         * bind.
         */
        var weatherStation: WeatherStation? = null
        val stationNameText: TextView = mView.findViewById(R.id.summary_list_item_station_name)
        val messageTextView: TextView = mView.findViewById(R.id.summary_list_item_initializing_message_text)

        init {
            stationNameText.typeface = semiBoldFont
            messageTextView.typeface = regularFont
        }
    }

    /**
     * ViewHolder for stations with no data.
     */
    inner class NoDataViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * This field is set by bindNoDataHolder on each bind and is null before the first one.
         */
        var weatherStation: WeatherStation? = null
        val stationNameText: TextView = mView.findViewById(R.id.summary_no_data_list_item_station_name)
        val cardView: CardView = mView.findViewById(R.id.summary_no_data_card_view)
        val messageTextView: TextView = mView.findViewById(R.id.summary_no_data_list_item_message_text)

        init {
            stationNameText.typeface = semiBoldFont
            messageTextView.typeface = regularFont
        }
    }
}
