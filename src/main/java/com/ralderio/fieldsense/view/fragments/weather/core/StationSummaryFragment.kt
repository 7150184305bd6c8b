/*
 * Shows the user's weather stations in a grid and swaps in an empty or server-error panel when
 * none load. onCreate gets the activity-scoped WeatherViewModel, and onCreateView wires the views,
 * then observes getWeatherStations. Each Resource update goes through updateViewState, which sets
 * the refresh spinner, fills the panel or the adapter, and flips the ViewSwitcher. A sync is
 * requested on every resume, swipe and reload tap. The host context must implement
 * StationSummaryListener, which is passed to the adapter.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.WeatherStationIndicator
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.Resource
import com.ralderio.fieldsense.repository.Status
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.WeatherViewModel

class StationSummaryFragment : Fragment() {

    private var mListener: StationSummaryListener? = null
    private lateinit var deviceContainerView: RecyclerView
    private lateinit var viewModel: WeatherViewModel
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var mSwitcher: ViewSwitcher
    private lateinit var reloadButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoping to the activity makes every fragment of that activity get the same
        // WeatherViewModel instance; it throws if the fragment has no activity yet.
        viewModel = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(WeatherViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsService.instance.logScreenEvent(javaClass.simpleName, javaClass.simpleName)
        // A resume calls syncData with its default argument, while swipe and reload pass true.
        viewModel.syncData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_station_summary_fragment, container, false)
        deviceContainerView = view.findViewById<SwipeRefreshLayout>(R.id.fragment_station_summary).findViewById(R.id.station_summary_recycler_view)
        swipeRefresh = view.findViewById(R.id.fragment_station_summary)
        swipeRefresh.setOnRefreshListener { viewModel.syncData(true) }
        mSwitcher = view.findViewById(R.id.switcher)
        // nextView is the child the ViewSwitcher is not showing, so the reload button is bound
        // only when the empty panel starts hidden.
        if (R.id.station_summary_empty_view == mSwitcher.nextView.id) {
            reloadButton = mSwitcher.nextView.findViewById(R.id.weather_empty_reload_button)
            reloadButton.typeface = semiBoldFont
            reloadButton.setOnClickListener { viewModel.syncData(true) }
        }
        // The adapter must exist before observing, because updateDeviceContainer silently does
        // nothing when the cast to StationSummaryRecyclerViewAdapter fails.
        setupDeviceContainer()
        observe()
        return view
    }

    /**
     * Pushes the last cached value to the adapter without requesting a sync, and does nothing if
     * no value has arrived yet.
     */
    fun refresh() {
        viewModel.getWeatherStations().value?.run {
            updateDeviceContainer(data)
        }
    }

    private fun updateViewState(stations: Resource<List<WeatherStation>>) {
        val loading = stations.status == Status.LOADING
        val data = stations.data

        swipeRefresh.isRefreshing = loading
        // The empty panel is shown only after loading ends with no stations, and only when the
        // host is a WeatherActivity; otherwise the switcher is left untouched.
        if (!loading && data.isEmpty()) {
            (activity as? WeatherActivity)?.let { activity ->
                // Set icon image
                requireView().findViewById<ImageView>(R.id.weather_empty_image)
                        .setImageDrawable(activity.getDrawable(R.drawable.ic_weather_empty_state_cloud))
                // Set title text
                requireView().findViewById<TextView>(R.id.weather_empty_title).text = activity.getString(R.string.weather__list_no_weather_stations_title)
                // Set content text
                requireView().findViewById<TextView>(R.id.weather_empty_content).text = activity.getString(R.string.weather__list_no_weather_stations_content)
                // Show arrow
                requireView().findViewById<ImageView>(R.id.weather_empty_arrow).visibility = View.VISIBLE
                // Enable overflow menu
                activity.enableOverflowMenu()

                // A 500–599 error code replaces the "no stations" content with the server-error
                // variant: for example, 503 shows the warning icon, hides the arrow and disables
                // the overflow menu, while 404 keeps the default panel.
                viewModel.error?.code()?.takeIf { code ->
                    code in 500..599
                }?.let {
                    // Set icon image
                    requireView().findViewById<ImageView>(R.id.weather_empty_image)
                            .setImageDrawable(activity.getDrawable(R.drawable.ic_warning))
                    // Set title text
                    requireView().findViewById<TextView>(R.id.weather_empty_title).text = activity.getString(R.string.error_network__server_error_title)
                    // Set content text
                    requireView().findViewById<TextView>(R.id.weather_empty_content).text = activity.getString(R.string.error_network__server_error_message)
                    // Hide arrow
                    requireView().findViewById<ImageView>(R.id.weather_empty_arrow).visibility = View.INVISIBLE
                    // Disable overflow menu
                    activity.disableOverflowMenu()
                }

                // Flipping only when the empty panel is the hidden child keeps repeated empty
                // updates from toggling back to the list.
                if (R.id.station_summary_empty_view == mSwitcher.nextView.id) mSwitcher.showNext()
            }
        } else if (activity != null) {
            // This branch also runs while loading with no data, so the list and spinner show
            // during a first load.
            if (R.id.fragment_station_summary == mSwitcher.nextView.id) mSwitcher.showNext()
            // Rows are replaced only after loading ends, so the list keeps its previous rows
            // during a refresh.
            if (!loading) updateDeviceContainer(data)
        }
    }

    private fun updateDeviceContainer(weatherStations: List<WeatherStation>) {
        (deviceContainerView.adapter as? StationSummaryRecyclerViewAdapter)?.run {
            this.weatherStations = weatherStations
            // The whole list is redrawn, because no per-item change information is available.
            notifyDataSetChanged()
        }
    }

    private fun observe() {
        // Binding to viewLifecycleOwner stops updates once the view is destroyed, so
        // updateViewState never touches views that are gone.
        viewModel.getWeatherStations().observe(viewLifecycleOwner, Observer { updateViewState(it) })
    }

    private fun setupDeviceContainer() {
        activity?.let {
            // The adapter receives the listener reference held now; onAttach runs before
            // onCreateView, so it is already set, and nulling the field later does not change what
            // the adapter holds.
            deviceContainerView.adapter = StationSummaryRecyclerViewAdapter(it, emptyList(), mListener)
            // The column count comes from resources, so it can differ per device configuration.
            it.resources.getInteger(R.integer.weather_summary_columns).let { columns ->
                WrappedLinearLayoutManager(it, columns).apply {
                    // Every item takes one span, so each row holds `columns` items; with 2
                    // columns, positions 0 and 1 share the first row.
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int = 1
                    }
                }
            }.also { manager ->
                deviceContainerView.layoutManager = manager
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than later when a card is tapped.
        mListener = if (context is StationSummaryListener) {
            context
        } else {
            throw RuntimeException("$context must implement StationSummaryListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the fragment's own reference to the host once it detaches.
        mListener = null
    }

    interface StationSummaryListener {
        fun onWarningButtonClicked(weatherStationId: String)
        fun onShowHistory(weatherStation: WeatherStation)
        fun onCardClicked(weatherStation: WeatherStation)
        fun onIndicatorClicked(indicator: WeatherStationIndicator)
    }

    companion object {
        fun newInstance(): StationSummaryFragment = StationSummaryFragment()
    }
}
