/*
 * Shows the pest part of an analysis as a list. onCreate fetches an AnalysisViewModel shared with
 * the hosting AnalysisActivity. onCreateView then inflates the layout and hands the view model's
 * PestAnalysis to a PestAnalysisAdapter. The fragment lifecycle runs onCreate before onCreateView,
 * so the view model is assigned before updateAdapter reads it.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.view.activities.weather.AnalysisActivity
import com.ralderio.fieldsense.viewmodel.AnalysisViewModel

class PestAnalysisFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: AnalysisViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pests_analysis, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)

        // Needs viewModel to have been set by onCreate. If the host is not an AnalysisActivity, or
        // getIntentData returned null, the lateinit field is never assigned and reading it throws.
        updateAdapter()

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as? AnalysisActivity)?.let { analysisActivity ->
            analysisActivity.getIntentData()?.let { pair ->
                ViewModelProviders.of(
                    analysisActivity,
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(aClass: Class<T>): T {
                            // The provider is scoped to the activity, so this factory runs only
                            // while the activity holds no AnalysisViewModel yet. Every later
                            // fragment gets that same instance, built from the first intent pair.
                            return AnalysisViewModel(
                                analysisActivity,
                                pair.first,
                                pair.second
                            ) as T
                        }
                    })
                    .get(AnalysisViewModel::class.java)
                    .also { viewModel = it }
            }
        }
    }

    /**
     * Leaves the list without an adapter when there is no activity or when the analysis item is
     * not a PestAnalysis.
     */
    private fun updateAdapter() {
        activity?.let { activity ->
            (viewModel.analysisItem as? PestAnalysis)?.let { pestAnalysis ->
                recyclerView.adapter = PestAnalysisAdapter(activity, pestAnalysis)
                recyclerView.layoutManager = LinearLayoutManager(activity)
            }
        }
    }

    companion object {
        fun newInstance() = PestAnalysisFragment()
    }
}
