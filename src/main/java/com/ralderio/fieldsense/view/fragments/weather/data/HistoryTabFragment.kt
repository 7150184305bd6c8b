/*
 * Shows a weather station's history as charts for a chosen time range and set of sensors.
 * onCreateView binds the views, and onActivityCreated builds the WeatherHistoryViewModel from the
 * fragment arguments, then observes it and adds one tab per time preset. A change to the preferred
 * sensors, to the date range or to any of three weather preferences calls refresh. refresh
 * destroys the old chart cells and draws new ones one at a time through a shared Handler, then
 * restores the scroll position. The date pickers and the sensor dialog send their results to the
 * view model, whose LiveData then triggers the next redraw.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.TimePreset
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.dialogs.history.CustomListDataAdapter
import com.ralderio.fieldsense.view.dialogs.history.CustomListDataCheckedItem
import com.ralderio.fieldsense.view.dialogs.history.CustomListViewDialog
import com.ralderio.fieldsense.view.dialogs.history.CustomListViewDialogClickListener
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.weather.WeatherChartCell
import com.ralderio.fieldsense.weather.WeatherChartCellInterface
import com.ralderio.fieldsense.weather.WeatherChartFactory
import com.ralderio.fieldsense.weather.WeatherChartWindCell
import com.ralderio.fieldsense.weather.WeatherHistoryViewModel
import com.google.android.material.tabs.TabLayout
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class HistoryTabFragment : Fragment(), DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, View.OnClickListener, CustomListDataAdapter.RecyclerViewItemClickListener, CustomListViewDialogClickListener {

    /**
     * Holds the preference subscription made in observe; it is cleared only in onDestroy, so it
     * lasts longer than the view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Every draw task of every refresh is posted to this one queue, so
     * removeCallbacksAndMessages(null) also cancels draws still pending from an earlier refresh.
     */
    private val chartDrawingHandler = Handler()
    private var weatherChartFactory: WeatherChartFactory? = null
    /**
     * The chart cells now on screen; refreshCharts destroys and replaces all of them on each
     * refresh.
     */
    private val charts = ArrayList<WeatherChartCellInterface>()

    private lateinit var tabLayout: TabLayout

    /**
     * These lateinit views are assigned only inside the activity block of onCreateView, and the
     * dateRange observer relies on that having run.
     */
    internal lateinit var dateFormatter: DateTimeFormatter
    internal lateinit var fromTextView: TextView
    internal lateinit var toTextView: TextView
    /**
     * Records which date layout opened the picker, so onDateSet knows whether the picked day sets
     * the start or the end of the range.
     */
    private var selectedTimeView: View? = null
    /**
     * Reused to split a Date into the year, month and day that the date picker takes.
     */
    private var calendar: Calendar = Calendar.getInstance()

    /**
     * The tab whose text is tinted primary; updateTab turns it back to gray before it highlights a
     * new one.
     */
    private var selectedTab: TabLayout.Tab? = null

    internal lateinit var viewModel: WeatherHistoryViewModel
    internal lateinit var contentContainer: LinearLayout
    private lateinit var scrollContainer: ScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_history_tab, container, false)

        activity?.let { activity ->
            weatherChartFactory = WeatherChartFactory(activity)

            contentContainer = root.findViewById(R.id.weather_charts_container)
            scrollContainer = root.findViewById(R.id.weather_charts_scroll_container)

            tabLayout = root.findViewById(R.id.sensorTabs)

            root.findViewById<ConstraintLayout>(R.id.history_from_layout).setOnClickListener(this)
            root.findViewById<ConstraintLayout>(R.id.history_to_layout).setOnClickListener(this)

            // Uses Joda's short date style for the locale, for both range labels.
            dateFormatter = DateTimeFormat.shortDate()

            fromTextView = root.findViewById(R.id.history_from_textview)
            fromTextView.typeface = boldFont

            toTextView = root.findViewById(R.id.history_to_textview)
            toTextView.typeface = boldFont

            // Without the feature the labels are only dimmed; clicks are still handled, and
            // onClick shows the upgrade dialog instead of a picker.
            if (!DigitalStore.instance.isFeatureEnabled("FEATURE_HISTORY_DATE_INPUTS_ENABLED")) {
                fromTextView.alpha = 0.5f
                toTextView.alpha = 0.5f
            }

            root.findViewById<Button>(R.id.sensorButton).text = root.findViewById<Button>(R.id.sensorButton).text.toString().toUpperCase(Locale.getDefault())
            root.findViewById<Button>(R.id.sensorButton).setOnClickListener(this)

        }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity
        if (activity is BaseActivity) {
            // getLong returns 0 for a missing key, and newInstance stores -1 for a null field id,
            // so fieldId is null only when there are no arguments.
            val deviceId = arguments?.getString("DEVICE_ID_INTENT_KEY")
            val fieldId = arguments?.getLong("FIELD_ID_INTENT_KEY")

            // ViewModelProviders.of(this) scopes the view model to this fragment, and the factory
            // passes it the device and field ids.
            viewModel = ViewModelProviders.of(this, HistoryTabFragmentOnActivityCreatedInlinedViewModelFactoryClosure(deviceId, fieldId)).get(WeatherHistoryViewModel::class.java)

            // observe needs viewModel, so it must run after the assignment above, as must
            // setupPresetTabs.
            observe()
            setupPresetTabs()
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun setupPresetTabs() {
        val context = activity ?: return

        // Tabs are added in the same order as viewModel.presets, so a tab's position is the preset
        // index that setPreset receives.
        viewModel.presets.forEach {
            tabLayout.newTab().apply {
                setCustomView(R.layout.custom_tab)
                (customView as? TextView)?.apply {
                    typeface = boldFont
                    setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
                    text = getString(it.title)
                }
                tabLayout.addTab(this)
            }
        }

        // Highlights the current preset before the listener below is attached, so this first
        // selection does not call setPreset.
        updateTab(viewModel.preset.value)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only the first four positions log an analytics event; any later tab still sets
                // its preset.
                when (tab.position) {
                    0 -> AnalyticsService.instance.logEvent("WHRange24H")
                    1 -> AnalyticsService.instance.logEvent("WHRange7D")
                    2 -> AnalyticsService.instance.logEvent("WHRange4W")
                    3 -> AnalyticsService.instance.logEvent("WHRange3M")
                }

                viewModel.setPreset(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Reselecting the tab that is already selected applies its preset again instead of
            // doing nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {
                viewModel.setPreset(tab.position)
            }

        })
    }

    private fun updateTab(preset: TimePreset?) {
        val context = activity ?: return

        (selectedTab?.customView as? TextView)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
        }

        preset?.let {
            val index = viewModel.getCurrentPresetIndex(it)

            // Guards against an index past the last tab; in that case the old highlight has
            // already been cleared and no tab is selected.
            if (index < requireView().findViewById<TabLayout>(R.id.sensorTabs).tabCount) {
                selectedTab = requireView().findViewById<TabLayout>(R.id.sensorTabs).getTabAt(index)

                (selectedTab?.customView as? TextView)?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.primary))
                }

                tabLayout.selectTab(selectedTab)
            }
        }
    }

    private fun observe() {
        viewModel.preferredSensors.observe(viewLifecycleOwner, Observer { refresh() })
        // first is the start and second is the end of the range; both labels are updated before
        // the charts are redrawn.
        viewModel.dateRange.observe(viewLifecycleOwner, Observer { dateRange ->
            fromTextView.text = dateFormatter.print(dateRange.first)
            toTextView.text = dateFormatter.print(dateRange.second)

            refresh()
        })
        viewModel.preset.observe(viewLifecycleOwner, Observer<TimePreset> { preset ->
            updateTab(preset)
        })

        // combineLatest emits only after each of the three preference streams has emitted once,
        // and then on every change; each emission redraws all charts.
        disposables.add(Observables.combineLatest(
                Preferences.weather().getIsWindGustEnabledObservable(),
                Preferences.weather().getIsSprayConditionsEnabledObservable(),
                Preferences.weather().getIsComparisonEnabledObservable()
        ).subscribe { refresh() })

    }

    fun refresh() {
        // Does nothing until preferredSensors holds a value.
        viewModel.preferredSensors.value?.let { value -> refreshCharts(value) }
    }

    private fun refreshCharts(sensors: List<HistorySensorDataType>) {
        val activity = activity ?: return
        // The scroll position is saved before the views are removed, and executeDrawTasks restores
        // it after the last chart is drawn.
        viewModel.saveScrollPosition(scrollContainer)

        // Cancels draw tasks still pending from a previous refresh, since the cells they belong to
        // are destroyed next.
        chartDrawingHandler.removeCallbacksAndMessages(null)

        charts.forEach { it.destroy(contentContainer) }
        charts.clear()

        // WIND gets the wind chart cell; every other sensor type gets the generic cell.
        sensors.forEach { sensor ->
            if (sensor == HistorySensorDataType.WIND) {
                charts.add(WeatherChartWindCell(activity, sensor, viewModel, HistoryTabFragmentRefreshChartsClosure1x2x1))
            } else {
                charts.add(WeatherChartCell(activity, sensor, viewModel, HistoryTabFragmentRefreshChartsClosure1x2x2))
            }
        }

        // Runs after each old cell's destroy and before any new draw task.
        contentContainer.removeAllViews()

        // One task per chart, in sensor order.
        val drawTasks = ArrayList<(() -> Unit)>()
        charts.forEach { chartCell ->
            drawTasks.add(HistoryTabFragmentRefreshChartsInlinedLetLambda1(chartCell, this, sensors))
        }

        // With a 100 ms delay and three sensors, the charts are drawn at about 100, 200 and 300
        // ms, and the scroll is restored right after the third.
        executeDrawTasks(ArrayDeque(drawTasks), 100)
    }

    // Runs the chart draw tasks one at a time, each after the given delay, then restores the scroll position.
    private fun executeDrawTasks(tasks: ArrayDeque<(() -> Unit)>, delay: Long) {
        // An empty sensor list reaches this at once, so the scroll is restored without drawing
        // anything.
        if (tasks.isEmpty()) {
            viewModel.restoreScrollPosition(scrollContainer)
            return
        }

        // Leaves at most one pending runnable on the handler at any time.
        chartDrawingHandler.removeCallbacksAndMessages(null)
        chartDrawingHandler.postDelayed({
            // poll takes the head of the deque; the same deque is passed to each step, so every
            // task runs exactly once.
            tasks.poll().invoke()

            executeDrawTasks(tasks, delay)
        }, delay)
    }

    private fun showSensorDialog() {
        activity?.let { activity ->
            val red = ContextCompat.getColor(activity, R.color.weather_primary)
            val availableSensors = viewModel.availableSensors
            // Throws if preferredSensors has no value yet.
            val currentSensors = viewModel.preferredSensors.value!!
            val dialogEntries = ArrayList<CustomListDataCheckedItem>()
            // The index is the position in availableSensors, and clickOnItem passes it back to the
            // view model when an item is checked or unchecked.
            availableSensors.forEachIndexed { index, sensorModel ->
                val label = getString(sensorModel.labelStringRes)
                val chekced = currentSensors.contains(sensorModel.sensorDataType)
                dialogEntries.add(CustomListDataCheckedItem(index, label, chekced))
            }
            val adapter = CustomListDataAdapter(dialogEntries, this, red)

            val title = getString(R.string.general__select_sensors)
            val positiveButtonTitle = getString(R.string.general__save)
            val negativeButtonTitle = getString(R.string.general__cancel)

            CustomListViewDialog(activity, title, positiveButtonTitle, negativeButtonTitle, adapter, this).also {
                // Checkbox clicks edit a temporary selection that is reset each time the dialog
                // opens, and only okButtonClicked applies it.
                viewModel.resetTempPreferedSensorDataTypes()
                it.setCanceledOnTouchOutside(false)
                it.show()

                AnalyticsService.instance.logEvent("WHFilter")
            }
        }
    }

    // Date range inputs and sensor filter button click events
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.history_from_layout, R.id.history_to_layout -> {
                    if (DigitalStore.instance.isFeatureEnabled("FEATURE_HISTORY_DATE_INPUTS_ENABLED")) {
                        fragmentManager?.let { fragmentManager ->
                            selectedTimeView = v

                            // Leaves onClick without a picker when there is no range yet;
                            // selectedTimeView has already been set.
                            val (from, to) = viewModel.dateRange.value ?: return
                            val fromDate = from.toDate()
                            val toDate = to.toDate()
                            // If the end lies in the future, the range is clamped to now; toDate
                            // keeps its earlier value and bounds the start picker.
                            if (toDate.after(Date())) {
                                viewModel.setUntil(DateTime.now(), false)
                            }

                            if (v.id == R.id.history_from_layout) {
                                calendar.setTime(fromDate)
                                val dpd1 = DatePickerDialog.newInstance(
                                        this,
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH))
                                dpd1.setOnCancelListener(this)
                                val limitInstance = Calendar.getInstance()
                                // The start picker runs from the view model's minimum date to the
                                // current end date.
                                limitInstance.time = viewModel.getMinDate()
                                dpd1.minDate = limitInstance
                                limitInstance.time = toDate
                                dpd1.maxDate = limitInstance
                                dpd1.show(fragmentManager, "Datepickerdialog")
                            } else {
                                calendar.time = toDate
                                val dpd2 = DatePickerDialog.newInstance(
                                        this,
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH))
                                val limitInstance = Calendar.getInstance()
                                // The end picker runs from the current start date to today.
                                limitInstance.time = fromDate
                                dpd2.minDate = limitInstance
                                limitInstance.time = Date()
                                dpd2.maxDate = limitInstance
                                dpd2.show(fragmentManager, "Datepickerdialog")
                            }
                        }
                    } else {
                        activity?.let {
                            DialogHelper.showDigitalUpgradeDialog(it, null, "Upgrade your subscription to the Basic or Pro plan to access the extended or lifetime history of the weather station.")
                        }
                    }
                }
                R.id.sensorButton -> showSensorDialog()
            }
        }
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        selectedTimeView?.let {
            // monthOfYear is zero-based and Joda months run from 1 to 12, so picking March gives 2
            // and becomes month 3; the time is midnight.
            val date = DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0)

            if (it.id == R.id.history_from_layout) {
                viewModel.setSince(date)
            } else {
                viewModel.setUntil(date)
            }
        }
    }

    override fun clickOnItem(item: CustomListDataCheckedItem) {
        if (item.isChecked) {
            // The index is the position the dialog entry was built with in showSensorDialog.
            viewModel.addSensorDataTypeToTemp(item.index)
        } else {
            viewModel.removeSensorDataTypeToTemp(item.index)
        }
    }

    override fun okButtonClicked() {
        // Applying the temporary selection changes preferredSensors, and its observer then redraws
        // the charts.
        viewModel.applyTempPreferredSensorDataTypes()
    }

    override fun cancelButtonClicked() {

    }

    override fun onCancel(dialog: DialogInterface?) {

    }

    companion object {
        /**
         * A null fieldId is stored as -1, because a Bundle cannot hold a null long.
         */
        fun newInstance(deviceId: String, fieldId: Long?): HistoryTabFragment = HistoryTabFragment().apply {
            arguments = Bundle().apply {
                putString("DEVICE_ID_INTENT_KEY", deviceId)
                putLong("FIELD_ID_INTENT_KEY", fieldId ?: -1L)
            }
        }
    }
}
