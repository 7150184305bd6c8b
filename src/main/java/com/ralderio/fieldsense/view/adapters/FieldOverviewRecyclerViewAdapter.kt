/*
 * Shows a field's overview as a RecyclerView list whose row count and per-row kind come from
 * FieldOverviewViewModel. Each kind has its own layout and inner ViewHolder: the weather, sowing,
 * pest, season and empty-state rows. onCreateViewHolder inflates a layout for each integer from
 * ViewType, and onBindViewHolder casts the holder back and fills it from
 * viewModel.getFieldAnalysis(). Holders set fonts and fixed listeners once when they are created.
 * Bind methods first reset their data-driven views, then overwrite them only where the analysis
 * has values. Button taps are passed to the callback lambdas given to the constructor.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldAnalysisThreat
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.view.views.PercentageView
import com.ralderio.fieldsense.viewmodel.FieldOverviewViewModel

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

import kotlin.math.max
import kotlin.math.min

/**
 * The activity supplies strings, colors, the layout inflater and the UnitConverter instance.
 * editSeasonListener is called from the empty-state button and browseHistoryClicked from both
 * season rows. pestDetailsClicked is handed to the nested pest adapter, which receives the threat.
 */
class FieldOverviewRecyclerViewAdapter(private val activity: Activity,
                                       private val viewModel: FieldOverviewViewModel,
                                       internal val editSeasonListener: () -> Unit,
                                       internal val sowingDetailsClicked: () -> Unit,
                                       private val pestDetailsClicked: (threat: FieldAnalysisThreat) -> Unit,
                                       private val browseHistoryClicked: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These integers are the contract with the view model: getItemViewType must return one of
     * these type values, since creation and binding compare against them.
     */
    enum class ViewType(val type: Int) {
        WEATHER_OVERVIEW(0), SOWING_OVERVIEW(1), PEST_OVERVIEW_INACTIVE(2), PEST_OVERVIEW_ACTIVE(3),
        SEASON_OVERVIEW_INACTIVE(4), SEASON_OVERVIEW_ACTIVE(5), CROP_MISSING(6)
    }

    /**
     * Delegates to the view model, so the list's row order and row kinds are decided there, not in
     * this adapter.
     */
    override fun getItemViewType(position: Int) = viewModel.getItemViewType(position)

    override fun getItemCount() = viewModel.getItemCount()

    /**
     * Compares viewType against each ViewType in turn and inflates into parent without attaching
     * it, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.SOWING_OVERVIEW.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_sowing_list_item, parent, false)
            return SowingOverviewViewHolder(mView)
        } else if (viewType == ViewType.PEST_OVERVIEW_INACTIVE.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_pest_inactive_list_item, parent, false)
            return PestOverviewInactiveViewHolder(mView)
        } else if (viewType == ViewType.PEST_OVERVIEW_ACTIVE.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_pest_active_list_item, parent, false)
            return PestOverviewActiveViewHolder(mView)
        } else if (viewType == ViewType.SEASON_OVERVIEW_INACTIVE.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_season_inactive_list_item, parent, false)
            return SeasonOverviewInactiveViewHolder(mView)
        } else if (viewType == ViewType.SEASON_OVERVIEW_ACTIVE.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_season_active_list_item, parent, false)
            return SeasonOverviewActiveViewHolder(mView)
        } else if (viewType == ViewType.CROP_MISSING.type) {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_empty_state_list_item, parent, false)
            return EmptyStateViewHolder(mView)
        }

        // Any value that matched no branch gets the weather row, including WEATHER_OVERVIEW (0)
        // and any unknown integer; onBindViewHolder uses the same default, so its cast there
        // matches.
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.field_overview_weather_list_item, parent, false)
        return WeatherOverviewViewHolder(mView)
    }

    /**
     * Switches on holder.itemViewType, not on position, so the cast always matches the holder type
     * that onCreateViewHolder built for that integer.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ViewType.SOWING_OVERVIEW.type -> bindSowingOverviewViewHolder(holder as SowingOverviewViewHolder)
            ViewType.PEST_OVERVIEW_INACTIVE.type -> bindPestOverviewInactiveViewHolder(holder as PestOverviewInactiveViewHolder)
            ViewType.PEST_OVERVIEW_ACTIVE.type -> bindPestOverviewActiveViewHolder(holder as PestOverviewActiveViewHolder)
            ViewType.SEASON_OVERVIEW_INACTIVE.type -> bindSeasonOverviewInactiveViewHolder(holder as SeasonOverviewInactiveViewHolder)
            ViewType.SEASON_OVERVIEW_ACTIVE.type -> bindSeasonOverviewActiveViewHolder(holder as SeasonOverviewActiveViewHolder)
            ViewType.CROP_MISSING.type -> bindEmptyStateViewHolder(holder as EmptyStateViewHolder)
            else -> bindWeatherOverviewViewHolder(holder as WeatherOverviewViewHolder)
        }
    }

    // region Weather Overview
    inner class WeatherOverviewViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val temperatureValueTextView: TextView = mView.findViewById(R.id.field_overview_temperature_value_textview)
        val temperatureUnitTextView: TextView = mView.findViewById(R.id.field_overview_temperature_unit_textview)
        val temperatureImageView: ImageView = mView.findViewById(R.id.field_overview_temperature_imageview)
        val windValueTextView: TextView = mView.findViewById(R.id.field_overview_wind_value_textview)
        val windUnitTextView: TextView = mView.findViewById(R.id.field_overview_wind_unit_textview)
        val windImageView: ImageView = mView.findViewById(R.id.field_overview_wind_imageview)
        val precipitationValueTextView: TextView = mView.findViewById(R.id.field_overview_precipitation_value_textview)
        val precipitationUnitTextView: TextView = mView.findViewById(R.id.field_overview_precipitation_unit_textview)
        val precipitationImageView: ImageView = mView.findViewById(R.id.field_overview_precipitation_imageview)
        val humidityValueTextView: TextView = mView.findViewById(R.id.field_overview_humidity_value_textview)
        val humidityUnitTextView: TextView = mView.findViewById(R.id.field_overview_humidity_unit_textview)
        val humidityImageView: ImageView = mView.findViewById(R.id.field_overview_humidity_imageview)

        /**
         * Fonts do not depend on data, so they are set once per created holder instead of on every
         * bind.
         */
        init {
            temperatureValueTextView.typeface = semiBoldFont
            temperatureUnitTextView.typeface = boldFont
            windValueTextView.typeface = semiBoldFont
            windUnitTextView.typeface = boldFont
            precipitationValueTextView.typeface = semiBoldFont
            precipitationUnitTextView.typeface = boldFont
            humidityValueTextView.typeface = semiBoldFont
            humidityUnitTextView.typeface = boldFont
        }
    }

    /**
     * Fills the four current-weather tiles. Each value and icon starts as a placeholder and is
     * replaced only when the matching reading in the analysis is non-null.
     */
    private fun bindWeatherOverviewViewHolder(holder: WeatherOverviewViewHolder) {
        // Recycled holders keep old text, so every value is reset to a dash first; a missing
        // reading then shows "-" rather than a previous field's value.
        holder.temperatureValueTextView.text = "-"
        holder.windValueTextView.text = "-"
        holder.precipitationValueTextView.text = "-"
        holder.humidityValueTextView.text = "-"

        // Shared converter instance; it supplies both the unit labels and the converted thresholds
        // used below.
        val unitConverter = UnitConverter.getInstance(activity)

        // Unit labels are set even when there is no analysis, so a tile with no data still shows
        // its unit next to the dash.
        holder.temperatureUnitTextView.text = activity.getString(unitConverter.getTemperatureUnitRes())
        holder.windUnitTextView.text = activity.getString(unitConverter.getWindSpeedUnitRes())
        holder.precipitationUnitTextView.text = activity.getString(unitConverter.getPrecipitationUnitRes())

        // Set default icons
        holder.temperatureImageView.setImageResource(R.drawable.ic_weather_indicator_temperature_invalid)
        // Together with the temperature icon above, these invalid icons stay when
        // getFieldAnalysis() or current is null, or when a single reading is missing.
        holder.windImageView.setImageResource(R.drawable.ic_weather_indicator_wind_invalid)
        holder.precipitationImageView.setImageResource(R.drawable.ic_weather_indicator_precipitation_invalid)
        holder.humidityImageView.setImageResource(R.drawable.ic_weather_indicator_humidity_invalid)

        // Load data if any
        viewModel.getFieldAnalysis()?.current?.let { current ->
            // Temperature
            current.airTemp?.let { temperature ->
                holder.temperatureValueTextView.text = temperature.roundTo(1)
                // The zero threshold is passed through the converter before comparing, and !!
                // throws if the converter returns null. A reading exactly equal to the converted
                // zero takes the inactive icon; only values strictly below it take the active
                // icon.
                if (temperature < unitConverter.convertTemperature(0f)!!) {
                    holder.temperatureImageView.setImageResource(R.drawable.ic_weather_indicator_temperature_active)
                } else {
                    holder.temperatureImageView.setImageResource(R.drawable.ic_weather_indicator_temperature_inactive)
                }
            }

            // Wind
            current.windAvg?.let { wind ->
                holder.windValueTextView.text = wind.roundTo(1)

                // Both wind thresholds go through the same converter and both are asserted
                // non-null with !!.
                val mWindPerfect = unitConverter.convertWindSpeed(3f)!!
                val mWindPoor = unitConverter.convertWindSpeed(5f)!!
                // There are three bands. If the converted thresholds were 3 and 5, then 2.9 gets
                // the good icon, 3.0 through 5.0 get poor (the range is inclusive at both ends),
                // and 5.1 gets bad.
                if (wind < mWindPerfect) {
                    holder.windImageView.setImageResource(R.drawable.ic_weather_indicator_wind_good)
                } else if (wind in mWindPerfect..mWindPoor) {
                    holder.windImageView.setImageResource(R.drawable.ic_weather_indicator_wind_poor)
                } else {
                    holder.windImageView.setImageResource(R.drawable.ic_weather_indicator_wind_bad)
                }
            }

            // Precipitation
            current.rain1h?.let { precipitation ->
                holder.precipitationValueTextView.text = precipitation.roundTo(2)
                // Any rainfall above zero marks the tile active; exactly 0 is inactive. The value
                // shown is rounded to two places, unlike the one place used for temperature and
                // wind.
                if (precipitation > 0) {
                    holder.precipitationImageView.setImageResource(R.drawable.ic_weather_indicator_precipitation_active)
                } else {
                    holder.precipitationImageView.setImageResource(R.drawable.ic_weather_indicator_precipitation_inactive)
                }
            }

            // Humidity
            current.humidity?.let { humidity ->
                holder.humidityValueTextView.text = humidity.toString()
                // The humidity is shown unrounded. Strictly above 87 is active, so 87 shows the
                // inactive icon and 88 the active one.
                if (humidity > 87) {
                    holder.humidityImageView.setImageResource(R.drawable.ic_weather_indicator_humidity_active)
                } else {
                    holder.humidityImageView.setImageResource(R.drawable.ic_weather_indicator_humidity_inactive)
                }
            }
        }
    }
    // endregion

    // region Sowing Overview
    inner class SowingOverviewViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Views for the sowing card: the title and subtitle, the soil-temperature progress bar and
         * its label, the stability row, and the edit and detail buttons.
         */
        val sowingTitleTextView: TextView = mView.findViewById(R.id.field_overview_sowing_title_textview)
        val sowingSubtitleTextView: TextView = mView.findViewById(R.id.field_overview_sowing_subtitle_textview)
        val sowingDetailButton: Button = mView.findViewById(R.id.field_overview_sowing_detail_button)
        val sowingProgressTitleTextView: TextView = mView.findViewById(R.id.field_overview_sowing_progress_title_textview)
        val sowingProgressIndicatorCardView: CardView = mView.findViewById(R.id.field_overview_sowing_progress_indicator_cardview)
        val sowingProgressIndicatorTextView: TextView = mView.findViewById(R.id.field_overview_sowing_progress_indicator_textview)
        val sowingStabilityTitleTextView: TextView = mView.findViewById(R.id.field_overview_sowing_stability_title_textview)
        val sowingEditButton: Button = mView.findViewById(R.id.field_overview_sowing_edit_button)

        val stability_container: LinearLayout = mView.findViewById(R.id.stability_container)
        /**
         * This uses the same view id as sowingDetailButton, so both properties refer to one
         * button; the font is set through one and the click listener through the other.
         */
        val detailsButton: Button = mView.findViewById(R.id.field_overview_sowing_detail_button)
        init {
            sowingTitleTextView.typeface = boldFont
            sowingSubtitleTextView.typeface = regularFont
            sowingDetailButton.typeface = regularFont
            sowingProgressTitleTextView.typeface = regularFont
            sowingProgressIndicatorTextView.typeface = semiBoldFont
            sowingStabilityTitleTextView.typeface = regularFont
            sowingEditButton.typeface = regularFont

            // Listeners are attached once here, not in bind, and receive the enclosing adapter
            // through this@FieldOverviewRecyclerViewAdapter.
            sowingEditButton.setOnClickListener(FieldOverviewRecyclerViewAdapterSowingOverviewViewHolderClosure(this@FieldOverviewRecyclerViewAdapter))
            detailsButton.setOnClickListener(FieldOverviewRecyclerViewAdapterSowingOverviewViewHolderClosure2(this@FieldOverviewRecyclerViewAdapter))
        }
    }

    /**
     * Fills the sowing card from the analysis: the crop title, a subtitle chosen by sowing state,
     * a width-scaled progress bar, and one stability indicator per target day.
     */
    private fun bindSowingOverviewViewHolder(holder: SowingOverviewViewHolder) {
        // Title and subtitle are cleared so a recycled holder shows nothing when the analysis,
        // crop or seeding is missing.
        holder.sowingTitleTextView.text = null
        holder.sowingSubtitleTextView.text = null

        viewModel.getFieldAnalysis()?.let { fieldAnalysis ->
            // Set title section
            fieldAnalysis.season?.crop?.let { cropType ->
                holder.sowingTitleTextView.text = String.format(activity.getString(R.string.field_overview__sowing_formatted), activity.getString(cropType.titleRes))
            }

            fieldAnalysis.seeding?.let { seeding ->
                // Subtitle
                when (viewModel.getAnalysisState(seeding)) {
                    // The sowing state comes from the view model's getAnalysisState(seeding), not
                    // from a field of seeding itself.
                    SowingState.OPTIMAL -> {
                        holder.sowingSubtitleTextView.text = activity.getText(R.string.field_overview__sowing_stable)
                    }
                    SowingState.SUITABLE -> {
                        // Formats the subtitle with seeding.targetDays as a plain string.
                        holder.sowingSubtitleTextView.text = String.format(activity.getString(R.string.field_overview__sowing_await_optimal_stability_formatted), seeding.targetDays.toString())
                    }
                    else -> {
                        // Every state other than OPTIMAL and SUITABLE ends up here. The target
                        // soil temperature is formatted with a Celsius sign appended directly,
                        // without going through the unit converter.
                        holder.sowingSubtitleTextView.text = String.format(activity.getString(R.string.field_overview__sowing_await_optimal_temperature_formatted), seeding.soilTempTarget.toString() + "℃")
                    }
                }

                // Progress Bar
                holder.sowingProgressIndicatorTextView.text = seeding.soilTempCurrent.roundTo(1)
                // suitability is asserted non-null, so a seeding without suitability throws here;
                // its color resource tints both the bar and every stability indicator.
                holder.sowingProgressIndicatorCardView.setCardBackgroundColor(ContextCompat.getColor(activity, seeding.suitability!!.colorRes))
                val layoutParams = holder.sowingProgressIndicatorCardView.layoutParams as ConstraintLayout.LayoutParams
                // Clamps the bar's width fraction into [0.05, 0.999]. For example, progress 0
                // gives 0.05 so the bar stays visible, 0.4 stays 0.4, and 1.3 gives 0.999.
                layoutParams.matchConstraintPercentWidth = min(max(0.05f, seeding.progress), 0.999f)
                // The modified params object is assigned back so the view picks up the new
                // percentage width and is laid out again.
                holder.sowingProgressIndicatorCardView.layoutParams = layoutParams

                // Temperature indicators
                holder.stability_container.removeAllViews()
                // The container was emptied just above; without that, each rebind of a recycled
                // holder would append another set of indicators. Zero or negative targetDays
                // leaves the row empty.
                if (seeding.targetDays > 0) {
                    // targetDays is truncated by toInt(), so 4.7 target days draws 4 indicators; a
                    // new item is inflated into the container, without attaching it, on every
                    // pass.
                    for (i in 0 until seeding.targetDays.toInt()) {
                        val vi = activity.layoutInflater
                        val mView = vi.inflate(R.layout.sowing_stability_indicator_item, holder.stability_container,false)
                        mView.findViewById<PercentageView>(R.id.percentageView).colorRes = ContextCompat.getColor(activity, seeding.suitability!!.colorRes)
                        // Indicator i shows currentDays - i clamped to [0, 1], as a percentage.
                        // With targetDays 5 and currentDays 2.5 the fills are 100, 100, 50, 0 and
                        // 0.
                        mView.findViewById<PercentageView>(R.id.percentageView).percentage = max(0f, min((seeding.currentDays - i) / 1f, 1f)) * 100f

                        holder.stability_container.addView(mView)
                    }
                }
            }
        }

        // The edit button's label is set outside the analysis block, so it appears even when there
        // is no analysis.
        holder.sowingEditButton.text = activity.getString(R.string.field_overview__sowing_button_title)
    }
    // endregion

    /**
     * ***************** Pest Overview Inactive ******************
     * - Static no-threats message
     * ***********************************************************
     */
    // region PEST OVERVIEW INACTIVE
    inner class PestOverviewInactiveViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val pestTitleTextView: TextView = mView.findViewById(R.id.field_overview_pest_inactive_title_textview)
        val pestSubtitleTextView: TextView = mView.findViewById(R.id.field_overview_pest_inactive_subtitle_textview)

        init {
            pestTitleTextView.typeface = boldFont
            pestSubtitleTextView.typeface = regularFont
        }
    }

    /**
     * Shows only fixed resource strings; this row does not read the analysis.
     */
    private fun bindPestOverviewInactiveViewHolder(holder: PestOverviewInactiveViewHolder) {
        holder.pestTitleTextView.text = activity.getString(R.string.weather_data_analysis__threats)
        holder.pestSubtitleTextView.text = activity.getString(R.string.field_overview__pests_message_inactive)
    }
    // endregion

    /**
     * ****************** Pest Overview Active *******************
     * - List of the different threats
     * ***********************************************************
     */
    // region PEST OVERVIEW ACTIVE
    inner class PestOverviewActiveViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val pestTitleTextView: TextView = mView.findViewById(R.id.field_overview_pest_active_title_textview)
        val pestSubtitleTextView: TextView = mView.findViewById(R.id.field_overview_pest_active_subtitle_textview)
        val pestRecyclerView: RecyclerView = mView.findViewById(R.id.field_overview_pest_active_recyclerview)

        init {
            pestTitleTextView.typeface = boldFont
            pestSubtitleTextView.typeface = regularFont
        }
    }

    /**
     * Shows fixed title and subtitle strings, plus a nested list of the analysis threats when an
     * analysis exists.
     */
    private fun bindPestOverviewActiveViewHolder(holder: PestOverviewActiveViewHolder) {
        holder.pestTitleTextView.text = activity.getString(R.string.weather_data_analysis__threats)
        holder.pestSubtitleTextView.text = activity.getString(R.string.field_overview__pests_message)

        viewModel.getFieldAnalysis()?.let {
            // Every bind creates a new nested adapter over it.threats and passes
            // pestDetailsClicked through, so a tap on a threat reaches the constructor's callback.
            holder.pestRecyclerView.adapter = PestOverviewRecyclerViewAdapter(activity, it.threats, pestDetailsClicked)
            // The nested list uses a WrappedLinearLayoutManager; its column count comes from an
            // integer resource, so it can differ by device configuration.
            holder.pestRecyclerView.layoutManager = WrappedLinearLayoutManager(activity, activity.resources.getInteger(R.integer.weather_summary_columns))
        }
    }
    // endregion

    /**
     * *************** Season Overview Inactive ******************
     * - Static no-data message
     * - History button
     * ***********************************************************
     */
    // region SEASON OVERVIEW INACTIVE
    inner class SeasonOverviewInactiveViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val seasonTitleTextView: TextView = mView.findViewById(R.id.field_overview_season_inactive_title_textview)
        val seasonSubtitleTextView: TextView = mView.findViewById(R.id.field_overview_season_inactive_subtitle_textview)
        val seasonHistoryButton: Button = mView.findViewById(R.id.field_overview_season_inactive_history_button)

        init {
            seasonTitleTextView.typeface = boldFont
            seasonSubtitleTextView.typeface = regularFont
            seasonHistoryButton.typeface = regularFont
        }
    }

    /**
     * Shows static no-data text and a history button; the listener is set on each bind and calls
     * browseHistoryClicked.
     */
    private fun bindSeasonOverviewInactiveViewHolder(holder: SeasonOverviewInactiveViewHolder) {
        holder.seasonTitleTextView.text = activity.getString(R.string.field_overview__season_weather)
        holder.seasonSubtitleTextView.text = activity.getString(R.string.field_overview__season_weather_summary_inactive)

        holder.seasonHistoryButton.text = activity.getString(R.string.field_overview__browse_history)
        holder.seasonHistoryButton.setOnClickListener {
            browseHistoryClicked.invoke()
        }
    }
    // endregion

    /**
     * *************** Season Overview Active ******************
     * - Sowing date summary and season grid
     * - History button
     * ***********************************************************
     */
    // region SEASON OVERVIEW ACTIVE
    inner class SeasonOverviewActiveViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val seasonTitleTextView: TextView = mView.findViewById(R.id.field_overview_season_active_title_textview)
        val seasonSubtitleTextView: TextView = mView.findViewById(R.id.field_overview_season_active_subtitle_textview)
        val seasonHistoryButton: Button = mView.findViewById(R.id.field_overview_season_active_history_button)
        val seasonRecyclerView: RecyclerView = mView.findViewById(R.id.field_overview_season_active_recyclerview)

        init {
            seasonTitleTextView.typeface = boldFont
            seasonSubtitleTextView.typeface = regularFont
            seasonHistoryButton.typeface = regularFont
        }
    }

    /**
     * Shows the season card: the sowing date in the subtitle and a grid of the season summary. The
     * history button works whether or not an analysis is present.
     */
    private fun bindSeasonOverviewActiveViewHolder(holder: SeasonOverviewActiveViewHolder) {
        holder.seasonTitleTextView.text = activity.getString(R.string.field_overview__season_weather)
        // The button label here comes from a different string resource than the one in the
        // inactive season row.
        holder.seasonHistoryButton.text = activity.getString(R.string.weather_data__tabbar_history)

        viewModel.getFieldAnalysis()?.let {
            // Converts the sowing instant to the device's default time zone before formatting with
            // Joda's medium date style, so the shown day matches local time; a null season or
            // sowing skips the subtitle.
            it.season?.sowing?.withZone(DateTimeZone.getDefault())?.toString(DateTimeFormat.mediumDate())?.let { sowingDate ->
                holder.seasonSubtitleTextView.text = String.format(activity.getString(R.string.field_overview__season_weather_summary_formatted), sowingDate)
            }

            // The grid is built only when the analysis has a summary. Each bind creates a new
            // SeasonOverviewRecyclerViewAdapter and a GridLayoutManager.
            it.summary?.let { summary ->
                holder.seasonRecyclerView.adapter = SeasonOverviewRecyclerViewAdapter(activity, summary)
                // The grid column count is read from an integer resource, so it can change with
                // device configuration.
                holder.seasonRecyclerView.layoutManager = GridLayoutManager(activity, activity.resources.getInteger(R.integer.season_overview_columns))
            }
        }
        // The listener is set after the analysis block, so the history button responds even when
        // getFieldAnalysis() returns null.
        holder.seasonHistoryButton.setOnClickListener { browseHistoryClicked.invoke() }
    }
    // endregion


    /**
     * *************** Empty State Missing Crop ******************
     * - Static no-crop message
     * - Sowing Edit button
     * ***********************************************************
     */
    // region EMPTY STATE MISSING CROP

    inner class EmptyStateViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val emptyStateTitleTextView: TextView = mView.findViewById(R.id.empty_state_title_textview)
        val emptyStateContentTextView: TextView = mView.findViewById(R.id.empty_state_content_textview)
        val emptyStateButton: Button = mView.findViewById(R.id.empty_state_button)

        init {
            emptyStateTitleTextView.typeface = boldFont
            emptyStateContentTextView.typeface = regularFont
            emptyStateButton.typeface = regularFont
        }
    }

    /**
     * Fills the missing-crop row with fixed strings; its button leads the user to edit the season.
     */
    private fun bindEmptyStateViewHolder(holder: EmptyStateViewHolder) {
        holder.emptyStateTitleTextView.text = activity.getString(R.string.field_overview__empty_state_missing_crop_title)
        holder.emptyStateContentTextView.text = activity.getString(R.string.field_overview__empty_state_missing_crop_message)
        holder.emptyStateButton.text = activity.getString(R.string.field_overview__empty_state_missing_crop_button_title)

        // This listener is reassigned on each bind and calls editSeasonListener, the same callback
        // the constructor exposes for season editing.
        holder.emptyStateButton.setOnClickListener {
            editSeasonListener.invoke()
        }
    }

    // endregion
}
