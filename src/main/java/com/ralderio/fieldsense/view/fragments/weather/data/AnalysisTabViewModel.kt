/*
 * Builds and refreshes the rows of a weather station's analysis tab, grouped as sowing, threats
 * and dashboards. The constructor fills three lists from fixed presets for the current year, from
 * a Septoria start date saved in the settings and from the station's latest soil reading.
 * getAnalysisSectionItems and getItem read those lists by section and row. fetchData enters five
 * independent fetch-and-analyse jobs into one DispatchGroup, and their results are applied on the
 * main thread. The group's notify block re-sorts the threat rows and posts EMPTY or READY for
 * observers of getIsGrowingLoading, and every subscription is held in one CompositeDisposable that
 * is cleared with the view model.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.CropFungus
import com.ralderio.fieldsense.model.analysis.CropFungusThreshold
import com.ralderio.fieldsense.model.analysis.CropPest
import com.ralderio.fieldsense.model.analysis.CropPestThreshold
import com.ralderio.fieldsense.model.analysis.CropSowing
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.HeatObject
import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.model.analysis.IAnalysisItemBase
import com.ralderio.fieldsense.model.analysis.MeasurementDirection
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.analysis.SprayingAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.utils.DispatchGroup
import com.ralderio.fieldsense.viewmodel.default_

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicReference

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Both constructor values are kept: context is passed only to the spraying analysis, and the
 * station id scopes every fetch and the saved Septoria setting.
 */
class AnalysisTabViewModel(val context: Context, val weatherStation: WeatherStation) : ViewModel() {

    /**
     * LOADING is posted when fetchData starts. EMPTY or READY is posted when the fetch group
     * finishes, and READY also after a fungus date change is re-analysed.
     */
    enum class LoadingState {
        LOADING,
        EMPTY,
        READY
    }

    /**
     * Every subscription made by the fetch methods is added here, so clearing it in onCleared
     * drops callbacks that would otherwise touch this view model after it is gone.
     */
    private var disposables = CompositeDisposable()
    private var growingLoading: MutableLiveData<LoadingState> = MutableLiveData<LoadingState>().default_(LoadingState.LOADING)

    /**
     * Section 0 rows. It is filled in init only when the station has a current reading, and is
     * replaced with a sorted copy after each soil fetch.
     */
    private var sowingAnalysis: MutableList<SowingAnalysis> = mutableListOf()
    /**
     * Section 1 rows: one FungusAnalysis followed by one PestAnalysis per pest preset, so five
     * items after init. sortThreatAnalysis replaces it with a sorted copy.
     */
    private var threatAnalysis: MutableList<IAnalysisItem> = mutableListOf()
    /**
     * Section 2 rows: one HeatAnalysis and one SprayingAnalysis, in that order.
     */
    private var dashboardAnalysis: MutableList<IAnalysisItemBase> = mutableListOf()

    init {

        // Every preset boundary below is midnight of the given day of this year in the device's
        // default zone. withZone(UTC) keeps the same instant and only changes the zone it is
        // expressed in.
        val currentTime = DateTime.now()

        // PRESETS
        val cropSowings = listOf(
            CropSowing(CropType.GRAIN_SPRING, 0f, 5f, MeasurementDirection.OVER, 2f, DateTime(currentTime.year, 1, 1, 0, 0).withZone(
                DateTimeZone.UTC), DateTime(currentTime.year, 6, 30, 0, 0).withZone(
                    DateTimeZone.UTC)),
            CropSowing(CropType.GRAIN_WINTER, 20f, 15f, MeasurementDirection.UNDER, 2f, DateTime(currentTime.year, 7, 1, 0, 0).withZone(
                DateTimeZone.UTC), DateTime(currentTime.year, 12, 31, 0, 0).withZone(
                DateTimeZone.UTC)),

            CropSowing(CropType.CORN, 0f, 8f, MeasurementDirection.OVER, 2f, DateTime(currentTime.year, 1, 1, 0, 0).withZone(
                DateTimeZone.UTC), DateTime(currentTime.year, 6, 30, 0, 0).withZone(
                DateTimeZone.UTC)),

            CropSowing(CropType.RAPESEED_SPRING, 0f, 4f, MeasurementDirection.OVER, 2f, DateTime(currentTime.year, 1, 1, 0, 0).withZone(
                DateTimeZone.UTC), DateTime(currentTime.year, 6, 30, 0, 0).withZone(
                DateTimeZone.UTC)),
            CropSowing(CropType.RAPESEED_WINTER, 0f, 5f, MeasurementDirection.OVER, 2f, DateTime(currentTime.year, 7, 1, 0, 0).withZone(
                DateTimeZone.UTC), DateTime(currentTime.year, 12, 31, 0, 0).withZone(
                DateTimeZone.UTC))
        )

        // Each pest preset lists risk bands by a lower and an upper value, and a null upper value
        // leaves the last band open-ended. The cabbage root fly bands run NONE, LOW, HIGH, LOW and
        // then repeat that cycle at higher values, each of these later bands carrying an extra
        // argument of 2.
        val cropPests = listOf(
            CropPest(
                Threat.BRASSICA_POD_MIDGE,
                CropType.RAPESEED_SPRING,
                8f,
                30f,
                DateTime(currentTime.year, 4, 1, 0, 0).withZone(DateTimeZone.UTC),
                DateTime(currentTime.year, 8, 1, 0, 0).withZone(DateTimeZone.UTC),
                listOf(
                    CropPestThreshold(PestRisk.NONE, 0f, 80f),
                    CropPestThreshold(PestRisk.LOW, 81f, 110f),
                    CropPestThreshold(PestRisk.HIGH, 111f, 140f)
                )
            ),
            CropPest(
                Threat.FRIT_FLY,
                CropType.CORN,
                8f,
                30f,
                DateTime(currentTime.year, 4, 1, 0, 0).withZone(DateTimeZone.UTC),
                DateTime(currentTime.year, 8, 1, 0, 0).withZone(DateTimeZone.UTC),
                listOf(
                    CropPestThreshold(PestRisk.NONE, 0f, 70f),
                    CropPestThreshold(PestRisk.LOW, 71f, 90f),
                    CropPestThreshold(PestRisk.HIGH, 91f, null)
                )
            ),
            CropPest(
                Threat.CABBAGE_ROOT_FLY,
                CropType.CABBAGE,
                6f,
                30f,
                DateTime(currentTime.year, 4, 16, 0, 0).withZone(DateTimeZone.UTC),
                DateTime(currentTime.year, 10, 1, 0, 0).withZone(DateTimeZone.UTC),
                listOf(
                    CropPestThreshold(PestRisk.NONE, 0f, 110f),
                    CropPestThreshold(PestRisk.LOW, 111f, 120f),
                    CropPestThreshold(PestRisk.HIGH, 121f, 310f),
                    CropPestThreshold(PestRisk.LOW, 311f, 450f),
                    CropPestThreshold(PestRisk.NONE, 451f, 600f, 2),
                    CropPestThreshold(PestRisk.LOW, 601f, 650f, 2),
                    CropPestThreshold(PestRisk.HIGH, 651f, 950f, 2),
                    CropPestThreshold(PestRisk.LOW, 951f, 1050f, 2),
                    CropPestThreshold(PestRisk.NONE, 1051f, null, 2)
                )
            ),
            CropPest(
                Threat.MEADOW_GRASS_GALL_MIDGE,
                CropType.GRASS_OR_FORAGE,
                4.8f,
                30f,
                DateTime(currentTime.year, 1, 1, 0, 0).withZone(DateTimeZone.UTC),
                DateTime(currentTime.year, 10, 1, 0, 0).withZone(DateTimeZone.UTC),
                listOf(
                    CropPestThreshold(PestRisk.NONE, 0f, 90f),
                    CropPestThreshold(PestRisk.LOW, 91f, 102f),
                    CropPestThreshold(PestRisk.MEDIUM, 103f, 150f),
                    CropPestThreshold(PestRisk.HIGH, 151f, 200f),
                    CropPestThreshold(PestRisk.MEDIUM, 201f, null)
                )
            )
        )

        // Sowing rows are built from the latest soil temperature. With no current reading the
        // sowing section stays empty, and fetchAndAnalyseSowingData then falls back to a two-day
        // window.
        val latestReading = weatherStation.current
        if (latestReading != null) {
            this.sowingAnalysis.addAll(cropSowings.map { SowingAnalysis(it, latestReading.soilTemp) })
        }

        // Septoria period; a start date saved in the settings replaces the default start
        var date1 = DateTime(currentTime.year, 4, 1, 0, 0).withZone(DateTimeZone.UTC)
        var date2 = DateTime(currentTime.year, 8, 1, 0, 0).withZone(DateTimeZone.UTC)
        val settings = SettingsParser()
        val savedDate = settings.getWeatherStationAnalysisStartDate(weatherStation.id, Threat.SEPTORIA)
        if (savedDate != null) {
            // Only a saved start later than this year's 1 August moves the end. For example, a
            // saved start in September gives an end of 1 August in the year after the saved date,
            // so the period does not end before it starts. An earlier saved start keeps this
            // year's end.
            if (savedDate.isAfter(date2)) {
                date2 = DateTime(savedDate.year + 1, 8, 1, 0, 0).withZone(DateTimeZone.UTC)
            }
            date1 = savedDate
        }

        // The bands are listed by rising value. CRITICAL uses Float.MAX_VALUE, so no finite value
        // lies above the last band.
        val thresholds = listOf(
            CropFungusThreshold(FungusRisk.NONE, value = 1f),
            CropFungusThreshold(FungusRisk.LOW, value = 5f),
            CropFungusThreshold(FungusRisk.MEDIUM, value = 10f),
            CropFungusThreshold(FungusRisk.INCREASED, value = 16f),
            CropFungusThreshold(FungusRisk.HIGH, value = 20f),
            CropFungusThreshold(FungusRisk.CRITICAL, value = Float.MAX_VALUE)
        )

        val fungusAnalysis = FungusAnalysis(
            CropFungus(
                Threat.SEPTORIA,
                date1,
                date2,
                thresholds
            )
        )
        // The fungus item goes in first, ahead of the pests. updateFungusAnalysisDates and
        // fetchAndAnalyseFungusData find it by type, not by position.
        this.threatAnalysis.add(fungusAnalysis)

        this.threatAnalysis.addAll(cropPests.map { PestAnalysis(it) })
        // fetchAndAnalyseHeatData asks this heat item for its valid period to choose its fetch
        // window.
        this.dashboardAnalysis.add(HeatAnalysis(HeatObject(5f, 30f, 10, DateTime(currentTime.year, 1, 1, 0, 0).withZone(DateTimeZone.UTC), DateTime(currentTime.year, 12, 1, 0, 0).withZone(DateTimeZone.UTC))))
        this.dashboardAnalysis.add(SprayingAnalysis())
    }

    override fun onCleared() {
        // clear disposes every pending subscription, so no fetch callback changes the lists or
        // posts a state after the view model is cleared.
        disposables.clear()
        super.onCleared()
    }

    /**
     * Exposes the mutable state as read-only LiveData, so only this class can post new values.
     */
    fun getIsGrowingLoading() : LiveData<LoadingState> {
        return growingLoading
    }

    // Data preparation for view
    fun getAnalysisSectionItems(): List<AnalysisSection> {
        // The section order here must match the section indexes used in getItem: 0 sowing, 1
        // threats, 2 dashboards.
        val analysisItems = listOf(
            AnalysisSection(R.string.weather_data_analysis__sowing_weather, R.string.weather_data_analysis__sowing_weather_description, sowingAnalysis),
            AnalysisSection(R.string.weather_data_analysis__threats, R.string.weather_data_analysis__pest_description, threatAnalysis),
            AnalysisSection(R.string.weather_data_analysis__dashboards_title, R.string.weather_data_analysis__dashboards_description, dashboardAnalysis))

        return analysisItems
    }

    /**
     * Reruns only the Septoria analysis with a new period. When that analysis calls back, the
     * threat rows are re-sorted and READY is posted.
     */
    fun updateFungusAnalysisDates(startDate: String?, endDate: String?) {

        // If either date is null, return.
        if (startDate == null || endDate == null) return

        val someFungusAnalysis = this.threatAnalysis.filterIsInstance<FungusAnalysis>()
        // With no fungus item this returns early, so nothing changes and no state is posted.
        val fungusAnalysis = someFungusAnalysis.firstOrNull() ?: return

        // Joda's DateTime.parse reads ISO-8601 text and throws IllegalArgumentException for text
        // it cannot parse. The parsed instant is expressed in UTC like the presets, and both dates
        // are set before analyse runs, so it sees the new start and end together.
        fungusAnalysis.fungus.startDate = DateTime.parse(startDate).withZone(
            DateTimeZone.UTC
        )
        fungusAnalysis.fungus.endDate = DateTime.parse(endDate).withZone(
            DateTimeZone.UTC
        )
        // postValue may be called from any thread, and observers receive the value on the main
        // thread.
        fungusAnalysis.analyse(weatherStation.id) {
            sortThreatAnalysis()
            this.growingLoading.postValue(LoadingState.READY)
        }
    }

    /**
     * Maps a section and row to an item in the same order as getAnalysisSectionItems. Any section
     * other than 0, 1 or 2, or a row past the end of its list, gives null. For example, section 1
     * holds five items after init, so rows 0 to 4 return items and row 5 returns null.
     */
    fun getItem(section: Int, row: Int): IAnalysisItemBase? {
        when (section) {
            0 -> if (row < sowingAnalysis.size) {
                return sowingAnalysis[row]
            }
            1 -> if (row < threatAnalysis.size) {
                return threatAnalysis[row]
            }
            2 -> if (row < dashboardAnalysis.size) {
                return dashboardAnalysis[row]
            }
            else -> return null
        }
        // Reached when a known section's row is out of range, because those branches return only
        // inside their if.
        return null
    }

    /**
     * Builds a chain of comparators in which each closure wraps the one before it, starting from
     * one that is given DigitalStore.instance. It then sorts into a new list that replaces
     * sowingAnalysis.
     */
    private fun sortSowingAnalysis() {
        val instance = DigitalStore.instance
        val comparator = AnalysisTabViewModelSortSowingAnalysisInlinedCompareByDescendingClosure<SowingAnalysis>(instance)
        val comparator1 = AnalysisTabViewModelSortSowingAnalysisInlinedThenByDescendingClosure<SowingAnalysis>(comparator)
        val comparator2 = AnalysisTabViewModelSortSowingAnalysisInlinedThenByDescendingClosure2<SowingAnalysis>(comparator1)
        val comparator3 = AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure<SowingAnalysis>(comparator2)
        val comparator4 = AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure2<SowingAnalysis>(comparator3)
        sowingAnalysis = sowingAnalysis
            .sortedWith(
                AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure3<SowingAnalysis>(comparator4)
            ).toMutableList()
    }

    /**
     * Uses the same wrapping chain as sortSowingAnalysis, over the threat rows, with four wrapping
     * steps before the final closure passed to sortedWith. sortedWith is stable, so items that
     * compare equal keep their previous order.
     */
    private fun sortThreatAnalysis() {
        val instance = DigitalStore.instance
        val comparator = AnalysisTabViewModelSortThreatAnalysisInlinedCompareByDescendingClosure<IAnalysisItem>(instance)
        val comparator1 = AnalysisTabViewModelSortThreatAnalysisInlinedThenByDescendingClosure<IAnalysisItem>(comparator)
        val comparator2 = AnalysisTabViewModelSortThreatAnalysisInlinedThenByDescendingClosure2<IAnalysisItem>(comparator1)
        val comparator3 = AnalysisTabViewModelSortThreatAnalysisInlinedThenByDescendingClosure3<IAnalysisItem>(comparator2)
        threatAnalysis = threatAnalysis
            .sortedWith(
                AnalysisTabViewModelSortThreatAnalysisInlinedThenByClosure<IAnalysisItem>(comparator3)
            ).toMutableList()
    }

    /**
     * Returns the earliest start and the latest end of all threat items' valid periods, each
     * converted to UTC. With no threat items, both ends fall back to now. Only the start is used,
     * as the start of the pest fetch.
     */
    private fun getAirTempPeriod(): Pair<DateTime, DateTime> {
        val allDates = threatAnalysis.map { it.getValidPeriod() }

        val firstDate = allDates.minByOrNull { it.first }?.first ?: DateTime.now()
        val lastDate = allDates.maxByOrNull { it.second }?.second ?: DateTime.now()

        return Pair(firstDate.withZone(DateTimeZone.UTC), lastDate.withZone(DateTimeZone.UTC))
    }

    /**
     * Posts LOADING, then starts five fetches, each right after its own group.enter.
     */
    fun fetchData() {

        this.growingLoading.postValue(LoadingState.LOADING)
        // Starts as true. Only the sowing and pest callbacks receive it, so only they can change
        // it before the notify block reads it.
        val isEmpty = AtomicReference<Boolean?>(true)
        val group = DispatchGroup()
        group.enter()
        fetchAndAnalyseSowingData(AnalysisTabViewModelFetchDataClosure(isEmpty, group))
        group.enter()
        fetchAndAnalysePestData(AnalysisTabViewModelFetchDataClosure2(isEmpty, group))
        group.enter()
        fetchAndAnalyseHeatData(AnalysisTabViewModelFetchDataClosure3(group))
        group.enter()
        fetchAndAnalyseFungusData(AnalysisTabViewModelFetchDataClosure4(group))
        group.enter()
        fetchAndAnalyseSprayingData(AnalysisTabViewModelFetchDataClosure5(group))
        // This block re-sorts the threat rows and picks the final state. The check is get() ==
        // true, so a null value counts as not empty and posts READY.
        group.notify {
            sortThreatAnalysis()
            if (isEmpty.get() == true) {
                this.growingLoading.postValue(LoadingState.EMPTY)
            } else {
                this.growingLoading.postValue(LoadingState.READY)
            }
        }
    }

    /**
     * Fetches soil temperature in 3h steps over the last few days and analyses every sowing row
     * with the result.
     */
    private fun fetchAndAnalyseSowingData(completion: (WeatherHistoryData?) -> Unit) {

        // Resolves to the id of the device's default time zone, which is sent with the request.
        val timeZone = DateTime.now().toLocalDateTime().toDateTime().zone.id
        val endTime = DateTime.now().withZone(DateTimeZone.UTC)
        // The look-back in days is the largest stability among the sowing rows, truncated to Int.
        // The presets all use 2f, which gives now minus two days, and an empty sowing list also
        // gives 2.
        val stability =
            this.sowingAnalysis.maxByOrNull { it.cropSowing.stability }?.cropSowing?.stability?.toInt() ?: 2

        var startTime = endTime.plusDays(-stability)

        // If startTime is after data start then we can use startTime as is, otherwise we need to adjust it
        var isDataRangeStart = false
        val stationDataStart = this.weatherStation.dataStart
        if (stationDataStart != null) {
            val dataStart = DateTime(stationDataStart).withZone(
                DateTimeZone.UTC
            )
            // If the window would start before the station's data start, it moves to the start of
            // that day in the device's zone, expressed in UTC. For example, data starting at 15:00
            // local yesterday moves the start to 00:00 local yesterday. isDataRangeStart is then
            // passed as true to every sowing analysis.
            if (startTime.isBefore(dataStart)) {
                startTime =
                    dataStart.withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay()
                        .withZone(DateTimeZone.UTC)
                isDataRangeStart = true
            }
        }

        var fetchedData: WeatherHistoryData

        // The request runs on the IO scheduler and its result is handled on the main thread, so
        // fetch results update the analysis lists on the main thread.
        val disposable = FieldSenseApplication.getInstance().tychoService.fetchWeatherAnalysis(
            this.weatherStation.id,
            HistorySensorDataType.SOIL_TEMP,
            timeZone,
            startTime,
            endTime,
            "3h"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WeatherHistoryData> { history ->

                // set fetched data
                fetchedData = history

                // Every sowing row gets the same soil history, and sorting runs after analysis so
                // the order reflects the new results.
                this.sowingAnalysis.forEach { sowing ->
                    sowing.analyse(
                        mapOf(HistorySensorDataType.SOIL_TEMP to fetchedData),
                        isDataRangeStart = isDataRangeStart
                    )
                }
                sortSowingAnalysis()

                // On success the completion receives the history. Errors go to the second
                // subscribe argument, which is also given completion.
                completion(fetchedData)
            }, AnalysisTabViewModelFetchAndAnalyseSowingDataClosure5(completion))
        // Adding the disposable lets onCleared dispose a request that has not finished.
        disposables.add(disposable)
    }

    // Air temperature data is used for the pest analysis
    private fun fetchAndAnalysePestData(completion: (WeatherHistoryData?) -> Unit) {

        val timeZone = DateTime.now().toLocalDateTime().toDateTime().zone.id
        val endTime = DateTime.now().withZone(DateTimeZone.UTC)
        // The air temperature fetch runs in daily steps from the earliest threat start up to now.
        // The end returned by getAirTempPeriod is not used.
        val airTempPeriod = getAirTempPeriod()
        var fetchedData: WeatherHistoryData

        val disposable = FieldSenseApplication.getInstance().tychoService.fetchWeatherAnalysis(
            this.weatherStation.id,
            HistorySensorDataType.AIR_TEMP,
            timeZone,
            airTempPeriod.first,
            endTime,
            "1d"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WeatherHistoryData> { history ->

                // set fetched data
                fetchedData = history

                // Only pest rows are analysed with this air temperature. The fungus row is
                // analysed separately by fetchAndAnalyseFungusData.
                val pestAnalysis = this.threatAnalysis.filterIsInstance<PestAnalysis>()
                pestAnalysis.forEach { it.analyse(mapOf(HistorySensorDataType.AIR_TEMP to fetchedData)) }

                completion(fetchedData)
            }, AnalysisTabViewModelFetchAndAnalysePestDataClosure2(completion))
        disposables.add(disposable)
    }

    /**
     * Fetches rain and air temperature over the combined valid period of the heat rows and
     * analyses those rows with both.
     */
    private fun fetchAndAnalyseHeatData(completion: (Boolean) -> Unit) {

        val timeZone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        val heatAnalysis = this.dashboardAnalysis.filterIsInstance<HeatAnalysis>()
        val allDates = heatAnalysis.map { it.getValidPeriod() }

        // With no heat rows, both ends of the window fall back to now.
        val firstDate = allDates.minByOrNull { it.first }?.first ?: DateTime.now()
        val lastDate = allDates.maxByOrNull { it.second }?.second ?: DateTime.now()

        // Rain is requested in weekly steps, while air temperature below is requested in daily
        // steps.
        val rainAnalysisValue = FieldSenseApplication.getInstance().tychoService.fetchWeatherAnalysis(
            this.weatherStation.id,
            HistorySensorDataType.RAIN,
            timeZone,
            firstDate,
            lastDate,
            "1w"
        )
        val tempAnalysisValue = FieldSenseApplication.getInstance().tychoService.fetchWeatherAnalysis(
            this.weatherStation.id,
            HistorySensorDataType.AIR_TEMP,
            timeZone,
            firstDate,
            lastDate,
            "1d"
        )

        // zip waits for both sources and pairs their first emissions, so the heat rows are
        // analysed only after rain and temperature have both arrived. An error from either source
        // goes to the error closure. The pair follows the zip argument order: first is air
        // temperature, second is rain.
        val disposable = Observables.zip(tempAnalysisValue, rainAnalysisValue)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Pair<WeatherHistoryData, WeatherHistoryData>> { history ->

                // set fetched data
                val airTempData = history.first
                val rainData = history.second

                val analysis = this.dashboardAnalysis.filterIsInstance<HeatAnalysis>()
                analysis.forEach {
                    it.analyse(
                        mapOf(
                            HistorySensorDataType.AIR_TEMP to airTempData,
                            HistorySensorDataType.RAIN to rainData
                        )
                    )
                }

                // Reports true once every heat row has been analysed.
                completion(true)
            }, AnalysisTabViewModelFetchAndAnalyseHeatDataClosure2(completion))
        disposables.add(disposable)
    }

    /**
     * Hands the fetching and analysis to the fungus row itself, passing completion on unchanged.
     */
    private fun fetchAndAnalyseFungusData(completion: (Boolean) -> Unit) {
        val fungusAnalysis = this.threatAnalysis.filterIsInstance<FungusAnalysis>()
        val fungus = fungusAnalysis.firstOrNull() ?: return

        fungus.analyse(this.weatherStation.id, completion)
    }

    /**
     * An invalid spraying row calls completion(false) at once, without fetching. A valid row
     * fetches using the context and the station id.
     */
    private fun fetchAndAnalyseSprayingData(completion: (Boolean) -> Unit) {
        val sprayingAnalysis = this.dashboardAnalysis.filterIsInstance<SprayingAnalysis>()
        val spraying = sprayingAnalysis.firstOrNull() ?: return
        if (spraying.isValid()) {
            spraying.analyse(this.context, this.weatherStation.id, completion)
        } else {
            completion(false)
        }
    }
}
