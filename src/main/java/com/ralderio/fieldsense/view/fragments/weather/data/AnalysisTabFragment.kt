/*
 * Shows a weather station's analyses as a grid of section cards and opens a detail screen when a
 * card is tapped. onActivityCreated finds the station from the fragment arguments, gets an
 * AnalysisTabViewModel through an inline factory, fills the sections list, binds the adapter
 * behind a skeleton placeholder, then observes the loading state and calls fetchData. The fragment
 * owns the sections list and hands it to the adapter, so refreshes refill the list in place and
 * notify the adapter. Card taps come back through onCardClicked, which checks the subscription
 * feature, logs an analytics event and starts the matching activity with the station id and the
 * item.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.IAnalysisItemBase
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.analysis.SprayingAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.activities.weather.AnalysisActivity
import com.ralderio.fieldsense.view.activities.weather.FungusAnalysisActivity
import com.ralderio.fieldsense.view.activities.weather.SprayingAnalysisActivity
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton

import java.io.Serializable

class AnalysisTabFragment : Fragment(), AnalysisDataListener {
    /**
     * Set to this fragment in onAttach, which runs before onActivityCreated, so the adapter
     * receives a non-null listener that routes taps to onCardClicked.
     */
    private var mListener: AnalysisDataListener? = null
    private lateinit var viewModel: AnalysisTabViewModel
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null if setupAnalysisSections returns early, which is why every use checks for null
     * first.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * The adapter holds this same list, so it must be refilled with clear and addAll. Assigning a
     * new list would leave the adapter showing stale data.
     */
    private val sections: MutableList<AnalysisSection> = ArrayList<AnalysisSection>()
    private var emptyState: ConstraintLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.analysis_tab_fragment, container, false)
        recyclerView = view.findViewById(R.id.analysis_recycler_view)
        emptyState = view.findViewById(R.id.analysis_empty_state_layout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments or no id, and equally with an id that matches no station, the method
        // returns here. viewModel is then never set, so fetch and onCardClicked would fail on the
        // uninitialized lateinit property.
        val key = arguments?.getString("DEVICE_ID_INTENT_KEY")
        val station = key?.let { deviceId ->
            WeatherStationStore.instance.allStations.firstOrNull { station -> station.id == deviceId }
        } ?: return
        // The provider is scoped to the host activity, so the factory runs only the first time.
        // Later requests from the same activity reuse that view model and the station it was built
        // with. The !! fails if the host is not a BaseActivity.
        viewModel = (activity as? BaseActivity)?.run {
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return AnalysisTabViewModel(this@run, station) as T
                }
            })[AnalysisTabViewModel::class.java]
        }!!
        // Loads whatever the view model already holds before the adapter is created, so the first
        // layout is not empty while fetching.
        sections.clear()
        sections.addAll(viewModel.getAnalysisSectionItems())
        setupAnalysisSections()
        // LOADING shows the skeleton and READY swaps in the fresh sections. A null value or any
        // other state falls through to the empty-state branch below.
        viewModel.getIsGrowingLoading().observe(viewLifecycleOwner) { m ->
            if (m != null) {
                when (m) {
                    AnalysisTabViewModel.LoadingState.LOADING -> {
                        emptyState?.visibility = View.GONE
                        if (skeletonScreen != null) {
                            skeletonScreen!!.show()
                        }
                        // Returning here skips the empty-state code after the when block.
                        return@observe
                    }
                    AnalysisTabViewModel.LoadingState.READY -> {
                        emptyState?.visibility = View.GONE
                        sections.clear()
                        sections.addAll(viewModel.getAnalysisSectionItems())
                        recyclerView.adapter?.notifyDataSetChanged()
                        if (skeletonScreen != null) {
                            skeletonScreen!!.hide()
                        }
                        return@observe
                    }
                    else -> {}
                }
            }
            // Reached only for a null value or a state other than LOADING and READY.
            emptyState?.visibility = View.VISIBLE
            if (skeletonScreen != null) {
                skeletonScreen!!.hide()
            }
        }
        // Fetched after the observer is registered, so the first state change is delivered to it.
        viewModel.fetchData()
    }

    /**
     * Valid only after onActivityCreated has found a station and set viewModel.
     */
    fun fetch() {
        viewModel.fetchData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = this
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    private fun setupAnalysisSections() {
        // If the fragment is detached, no adapter or layout manager is set and skeletonScreen
        // stays null.
        val context: FragmentActivity = activity ?: return
        val adapter = AnalysisTabRecyclerAdapter(context, sections, mListener)
        recyclerView.adapter = adapter
        // The skeleton screen shows placeholder rows from the skeleton layout until hide() puts
        // the real adapter back.
        skeletonScreen = Skeleton.bind(recyclerView)
            .adapter(adapter)
            .load(R.layout.fragment_analyse_section_list_item_skeleton)
            .show()
        // The column count comes from resources, so it can differ by configuration. Each position
        // spans one column, so with 2 columns the cards fill rows two at a time.
        val columns: Int = context.resources.getInteger(R.integer.weather_summary_columns)
        val linearLayoutManager = WrappedLinearLayoutManager(context, columns)
        linearLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        })
        recyclerView.layoutManager = linearLayoutManager
    }

    override fun onCardClicked(section: Int, row: Int) {
        val context: FragmentActivity = activity ?: return
        // Taps whose section and row give no item are ignored.
        val analysisItemBase: IAnalysisItemBase = viewModel.getItem(section, row) ?: return
        // Items whose feature key is not enabled only show the upgrade dialog and open nothing.
        if (!DigitalStore.instance.isFeatureEnabled(analysisItemBase.featureDigitalKey)) {
            DialogHelper.showDigitalUpgradeDialog(
                context, message = "Upgrade your subscription to the Pro plan to access additional sowing analysis."

            )
            return
        }
        if (analysisItemBase is FungusAnalysis) {
            AnalyticsService.instance.logEvent("WASeptoria")
            val intent = Intent(context, FungusAnalysisActivity::class.java)
            intent.putExtra("DEVICE_ID_INTENT_KEY", viewModel.weatherStation.id)
            intent.putExtra("ANALYSIS_ITEM_INTENT_KEY", analysisItemBase as Serializable)
            // Fungus details are started for a result with request code 1001. onActivityResult,
            // however, checks the result code.
            startActivityForResult(intent, 1001)
        } else if (analysisItemBase is SprayingAnalysis) {
            AnalyticsService.instance.logEvent("WASpraying")
            val intent = Intent(context, SprayingAnalysisActivity::class.java)
            intent.putExtra("DEVICE_ID_INTENT_KEY", viewModel.weatherStation.id)
            intent.putExtra("ANALYSIS_ITEM_INTENT_KEY", analysisItemBase as Serializable)
            // Spraying details are started without expecting a result.
            startActivity(intent)
        } else {
            // Sowing, pest and heat items only add an analytics event here. Every non-fungus,
            // non-spraying item, logged or not, opens AnalysisActivity below.
            if (analysisItemBase is SowingAnalysis) {
                val analysis: SowingAnalysis = analysisItemBase
                // Crop types not listed log no event but still open the activity.
                when (analysis.cropSowing.cropType) {
                    CropType.GRAIN_WINTER, CropType.GRAIN_SPRING -> AnalyticsService.instance.logEvent("WAGrain")
                    CropType.RAPESEED_WINTER, CropType.RAPESEED_SPRING -> AnalyticsService.instance.logEvent("WARapeseed")
                    CropType.CORN -> AnalyticsService.instance.logEvent("WACorn")
                    else -> {}
                }
            }
            if (analysisItemBase is PestAnalysis) {
                val analysis: PestAnalysis = analysisItemBase
                when (analysis.cropPest.pestType) {
                    Threat.FRIT_FLY -> AnalyticsService.instance.logEvent("WAFritFly")
                    Threat.CABBAGE_ROOT_FLY -> AnalyticsService.instance.logEvent("WACabbageFly")
                    Threat.BRASSICA_POD_MIDGE -> AnalyticsService.instance.logEvent("WAGallMidge")
                    Threat.MEADOW_GRASS_GALL_MIDGE -> AnalyticsService.instance.logEvent("WAGallMidgeMeadowGrass")
                    else -> {}
                }
            }
            if (analysisItemBase is HeatAnalysis) {
                AnalyticsService.instance.logEvent("WAGrowthSeason")
            }
            val analysisActivity = Intent(context, AnalysisActivity::class.java)
            analysisActivity.putExtra("ANALYSIS_ITEM_INTENT_KEY", analysisItemBase as Serializable)
            analysisActivity.putExtra("DEVICE_ID_INTENT_KEY", viewModel.weatherStation.id)
            // Request code 203 is not checked in onActivityResult.
            startActivityForResult(analysisActivity, 203)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts to result code 1001 whatever request started the returning activity. The dates
        // are null when data or the extras are missing, and are passed on as is.
        if (resultCode == 1001) {
            val startDate = data?.getStringExtra("START_DATE_INTENT_KEY");
            val endDate = data?.getStringExtra("END_DATE_INTENT_KEY");
            viewModel.updateFungusAnalysisDates(startDate, endDate);
        }
    }

    companion object {
        /**
         * Sets no arguments. The caller must add "DEVICE_ID_INTENT_KEY", otherwise
         * onActivityCreated returns before creating the view model.
         */
        fun newInstance(): AnalysisTabFragment {
            return AnalysisTabFragment()
        }
    }
}
