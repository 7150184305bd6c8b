/*
 * Shows a dialog where the user picks one map layer from five sensor types, split across two
 * lists. The pending choice lives in selectedLayer, which is an index into
 * WeatherNetworkViewModel.sensors and is shared by both inner adapters through the outer class.
 * Tapping a row updates selectedLayer and rebinds both lists, so the radio button follows the row
 * whose sensor matches. The value is written back to the view model only when Apply is pressed.
 * Row labels, descriptions and units come from the three getLayer methods.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.WeatherNetworkViewModel
import com.google.android.material.radiobutton.MaterialRadioButton

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime

class WeatherNetworkLayerDialog (val fragment: NetworkMapFragment) {

    /**
     * requireContext() throws if the fragment is not attached, so this dialog must be constructed
     * only while the fragment is attached.
     */
    private var context: Context = fragment.requireContext()

    /**
     * Scoping the view model to the fragment returns the same instance that the fragment and other
     * lookups on it receive, so a change made through Apply reaches them.
     */
    private val viewModel: WeatherNetworkViewModel = ViewModelProviders.of(fragment).get(WeatherNetworkViewModel::class.java)

    /**
     * Both adapters are built once and reused on every showDialog call. Between them they cover
     * all five sensor types, three in the top list and two in the bottom.
     */
    private var viewAdapterTop: RecyclerView.Adapter<*> = WeatherNetworkLayerAdapter(listOf(
        NetworkSensorType.AIRTEMP_24h,
        NetworkSensorType.SOILTEMP_24h,
        NetworkSensorType.RAIN
    ))
    private var viewAdapterBottom: RecyclerView.Adapter<*> = WeatherNetworkLayerAdapter(listOf(
        NetworkSensorType.RAIN_ACC,
        NetworkSensorType.WIND_AVG
    ))

    /**
     * This index points into WeatherNetworkViewModel.sensors, not into either adapter's list. It
     * falls back to 0 when the view model holds no value yet.
     */
    private var selectedLayer = viewModel.getSelectedLayerIndex().value ?: 0

    fun showDialog() {
        // Reloading the index here drops any choice made in an earlier dialog that was cancelled
        // or dismissed without Apply.
        selectedLayer = viewModel.getSelectedLayerIndex().value ?: 0

        // When the fragment has no activity, nothing is shown and selectedLayer keeps the reloaded
        // value.
        fragment.activity?.let {
            // Apply stores the chosen layer in the view model
            val customButtonPositive =
                CustomDialogButtonItem(
                    title = it.getString(R.string.general__apply),
                    colorRes = ContextCompat.getColor(context, R.color.weather_primary)
                ) {
                    AnalyticsService.instance.logEvent("WNLApply")
                    // The setter is skipped when the pending index equals the stored one, so an
                    // unchanged choice causes no update.
                    val index = viewModel.getSelectedLayerIndex().value ?: 0

                    if (selectedLayer != index) {
                        viewModel.setSelectedLayerIndex(selectedLayer)
                    }
                }

            // Cancel does nothing itself. The discarded choice is undone by the reload at the
            // start of the next showDialog.
            val customButtonNegative =
                CustomDialogButtonItem(it.getString(R.string.general__cancel), ContextCompat.getColor(it, R.color.md_grey_500)) { }

            val dialog = DialogHelper.showCustomDialog(
                activity = it,
                customViewRes = R.layout.weather_network_layer_dialog,
                positiveButton = customButtonPositive,
                negativeButton = customButtonNegative
            )

            // The adapters outlive the dialog, so refreshing them on dismiss makes their rows
            // rebind the next time they are attached.
            dialog?.setOnDismissListener {
                viewAdapterTop.notifyDataSetChanged()
                viewAdapterBottom.notifyDataSetChanged()
            }

            // All lookups are null-safe, so a view missing from the layout is skipped rather than
            // causing a crash.
            dialog?.getCustomView()?.apply {

                findViewById<TextView>(R.id.top_textview)?.typeface = semiBoldFont
                findViewById<RecyclerView>(R.id.recycler_view_top)?.apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(context)
                    adapter = viewAdapterTop
                }
                findViewById<TextView>(R.id.bottom_textview)?.typeface = semiBoldFont
                findViewById<RecyclerView>(R.id.recycler_view_bottom)?.apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(context)
                    adapter = viewAdapterBottom
                }
            }
        }
    }

    fun getLayerName(sensorType: NetworkSensorType) : String {
        return when (sensorType) {
            NetworkSensorType.SOILTEMP_24h -> {
                context.getString(R.string.general__soil_temperature)
            }
            NetworkSensorType.AIRTEMP_24h -> {
                context.getString(R.string.general__air_temperature)
            }
            NetworkSensorType.RAIN -> {
                context.getString(R.string.general__precipitation)
            }
            NetworkSensorType.RAIN_ACC -> {
                "${context.getString(R.string.general__accumlated_short)} ${context.getString(R.string.general__precipitation)}"
            }
            NetworkSensorType.WIND_AVG -> {
                context.getString(R.string.general__wind_speed_avg)
            }
        }
    }

    fun getLayerDescription(sensorType: NetworkSensorType) : String {

        // The variable named skeleton already holds the locale-specific pattern built for month
        // name, day, and 24-hour hour and minute. SimpleDateFormat without a locale formats with
        // the default locale.
        val skeleton = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMddHHmm")
        val calendar = Calendar.getInstance()
        // Only RAIN_ACC uses this value. It marks the start of a 24-hour window that ends now, yet
        // the formatter is rebuilt on every call for every type.
        calendar.time = DateTime.now().minusHours(24).toDate()
        val pattern = SimpleDateFormat(skeleton)

        return when (sensorType) {
            NetworkSensorType.AIRTEMP_24h -> {
                context.getString(R.string.weather__network_sensors_highest_lowest)
            }
            NetworkSensorType.SOILTEMP_24h -> {
                context.getString(R.string.weather__network_sensors_highest_lowest)
            }
            NetworkSensorType.RAIN_ACC -> {
                context.getString(R.string.weather__network_sensors_since_formatted, pattern.format(calendar.time))
            }
            NetworkSensorType.RAIN -> {
                context.getString(R.string.weather__network_sensors_intensity_rate)
            }
            NetworkSensorType.WIND_AVG -> {
                context.getString(R.string.weather__network_sensors_latest_average)
            }
        }
    }

    /**
     * Each branch asks UnitConverter for a string resource id and resolves it here. The two
     * temperature types share a unit, and so do the two precipitation types.
     */
    fun getLayerUnit(sensorType: NetworkSensorType) : String {
        return when (sensorType) {
            NetworkSensorType.AIRTEMP_24h -> {
                context.getString(UnitConverter.getInstance(context).getTemperatureUnitRes())
            }
            NetworkSensorType.SOILTEMP_24h -> {
                context.getString(UnitConverter.getInstance(context).getTemperatureUnitRes())
            }
            NetworkSensorType.RAIN -> {
                context.getString(UnitConverter.getInstance(context).getPrecipitationUnitRes())
            }
            NetworkSensorType.RAIN_ACC -> {
                context.getString(UnitConverter.getInstance(context).getPrecipitationUnitRes())
            }
            NetworkSensorType.WIND_AVG -> {
                context.getString(UnitConverter.getInstance(context).getWindSpeedUnitRes())
            }
        }
    }

    /**
     * The adapter is an inner class so it can read and write the dialog's selectedLayer, call the
     * getLayer methods, and refresh the other adapter.
     */
    inner class WeatherNetworkLayerAdapter(private val sensors: List<NetworkSensorType>) : RecyclerView.Adapter<WeatherNetworkLayerAdapter.LayerViewHolder>() {

        /**
         * Fonts are set once when the holder is created, not on every bind.
         */
        inner class LayerViewHolder(val layout: View) : RecyclerView.ViewHolder(layout) {
            init {
                layout.findViewById<TextView>(R.id.layer_name).typeface = semiBoldFont
                layout.findViewById<TextView>(R.id.layer_description).typeface = regularFont
                layout.findViewById<TextView>(R.id.layer_unit).typeface = regularFont
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LayerViewHolder {
            // The cast throws if the list item layout's root is not a ConstraintLayout.
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.weather_network_layer_dialog_listitem, parent, false) as ConstraintLayout
            return LayerViewHolder(layout)
        }

        override fun onBindViewHolder(holder: LayerViewHolder, position: Int) {
            // The pending choice is resolved to a sensor through the view model's full list, so an
            // index outside that list would throw here.
            val layerSensor = WeatherNetworkViewModel.sensors[selectedLayer]
            val sensor = sensors[position]

            // LAYER NAME
            holder.layout.findViewById<TextView>(R.id.layer_name).apply {
                text = getLayerName(sensor)
            }

            // LAYER DESCRIPTION
            holder.layout.findViewById<TextView>(R.id.layer_description).apply {
                text = getLayerDescription(sensor)
            }

            // LAYER UNIT
            holder.layout.findViewById<TextView>(R.id.layer_unit).apply {
                text = getLayerUnit(sensor)
            }

            // RADIO BUTTON
            holder.layout.findViewById<MaterialRadioButton>(R.id.layer_radio_button).apply {
                // Comparing sensors instead of positions lets each adapter check its row even
                // though selectedLayer is a global index.
                isChecked = layerSensor == sensor
            }

            // MAKE LISTITEM CLICKABLE
            holder.layout.apply {
                isClickable = true
                val onClick = View.OnClickListener {
                    // indexOf turns the row's sensor into its global index. A tap on the already
                    // selected row changes nothing and logs nothing.
                    if(WeatherNetworkViewModel.sensors.indexOf(sensor) != selectedLayer) {
                        selectedLayer = WeatherNetworkViewModel.sensors.indexOf(sensor)

                        // The event depends on the index alone. For example, index 3 logs
                        // WNLAccRain, and 0 or any unlisted index logs WNLAirTemp.
                        when(selectedLayer) {
                            1 -> {
                                AnalyticsService.instance.logEvent("WNLSoilTemp")
                            }
                            2 -> {
                                AnalyticsService.instance.logEvent("WNLRain")
                            }
                            3 -> {
                                AnalyticsService.instance.logEvent("WNLAccRain")
                            }
                            4 -> {
                                AnalyticsService.instance.logEvent("WNLAvgWind")
                            }
                            else -> {
                                AnalyticsService.instance.logEvent("WNLAirTemp")
                            }
                        }

                        // Both lists are refreshed because the previously checked row may sit in
                        // the other adapter.
                        viewAdapterTop.notifyDataSetChanged()
                        viewAdapterBottom.notifyDataSetChanged()
                    }
                }
                setOnClickListener(onClick)
                // The radio button gets the same listener because it handles its own clicks.
                // Otherwise it would check itself without updating selectedLayer or unchecking the
                // other rows.
                findViewById<MaterialRadioButton>(R.id.layer_radio_button).setOnClickListener(onClick)
            }
        }

        /**
         * The count comes from this adapter's own sublist, not from the view model's full list.
         */
        override fun getItemCount() = sensors.size
    }
}
