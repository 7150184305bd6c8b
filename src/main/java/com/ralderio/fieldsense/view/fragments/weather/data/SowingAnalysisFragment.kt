/*
 * Shows a sowing analysis as a list, using a view model shared through the host activity. The view
 * model is set up in onCreate, and onCreate runs before onCreateView, so the view model exists
 * before the list is built. onCreate also starts loading the sowing data and watches the chart.
 * onCreateView finds the RecyclerView and builds its adapter once. After that, each chart emission
 * rebuilds the adapter with the latest chart value.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.view.activities.weather.AnalysisActivity
import com.ralderio.fieldsense.viewmodel.AnalysisViewModel
import com.ralderio.fieldsense.weather.WeatherChart

class SowingAnalysisFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: AnalysisViewModel

    companion object {
        fun newInstance(): SowingAnalysisFragment {
            return SowingAnalysisFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sowing_analysis, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        updateAdapter()

        return view
    }

    /**
     * Builds a new adapter and layout manager with the chart value current at that moment. It does
     * nothing when the fragment is detached or the analysis item is not a SowingAnalysis.
     */
    private fun updateAdapter() {
        activity?.let { activity ->
            viewModel.analysisItem.let { analysisItem ->
                if (analysisItem is SowingAnalysis) {
                    recyclerView.adapter = SowingAnalysisAdapter(activity, analysisItem, viewModel.chart.value)
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is only assigned when the host is an AnalysisActivity that returns intent
        // data. The lines after this block read it in every case.
        activity.let { activity ->
            if (activity is AnalysisActivity) {
                activity.getIntentData()?.let { intentData ->
                    viewModel = ViewModelProviders.of(activity, object : ViewModelProvider.Factory {
                        override fun <T : ViewModel?> create(aClass: Class<T>): T {
                            return AnalysisViewModel(activity, intentData.first as WeatherStation, intentData.second as IAnalysisItem) as T
                        }
                    }).get(AnalysisViewModel::class.java)
                }
            }
        }

        // The observer is tied to this fragment's lifecycle and receives values only while the
        // fragment is started, which is after onCreateView has set recyclerView.
        viewModel.chart.observe(this, Observer<WeatherChart> {
            updateAdapter()
        })

        viewModel.loadSowingData()
    }
}
