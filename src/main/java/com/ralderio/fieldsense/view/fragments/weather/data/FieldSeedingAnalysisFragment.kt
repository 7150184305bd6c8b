/*
 * Shows a field's seeding analysis as a list. The fragment gets its FieldAnalysisViewModel from
 * the host activity's scope, starts loading in onCreate and renders whatever value the model's
 * data LiveData holds. A FieldSeedingAnalysis value gets a new FieldSeedingAnalysisAdapter, a
 * Throwable shows a generic error toast, and any other value is ignored. onCreate runs before
 * onCreateView, so the view step can read viewModel and apply its current value, which covers data
 * that arrived before the view existed.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldSeedingAnalysis
import com.ralderio.fieldsense.view.activities.weather.FieldAnalysisActivity
import com.ralderio.fieldsense.viewmodel.FieldAnalysisViewModel

class FieldSeedingAnalysisFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: FieldAnalysisViewModel

    companion object {
        fun newInstance(): FieldSeedingAnalysisFragment {
            return FieldSeedingAnalysisFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sowing_analysis, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        updateAdapter(viewModel.data.value)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // viewModel is assigned only when the host is a FieldAnalysisActivity whose getIntentData
        // returns a value. The factory's create runs only if the activity has no
        // FieldAnalysisViewModel yet, so fragments of the same activity share one instance built
        // from the first intent data.
        super.onCreate(savedInstanceState)

        (activity as? FieldAnalysisActivity)?.let { activity ->
            activity.getIntentData()?.let { intentData ->
                viewModel = ViewModelProviders.of(activity, object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(aClass: Class<T>): T {
                        return FieldAnalysisViewModel(activity, intentData.first, intentData.second) as T
                    }
                }).get(FieldAnalysisViewModel::class.java)
            }
        }

        // Observing with the fragment as owner means updates arrive only while it is at least
        // started, and the observer is removed when the fragment is destroyed.
        viewModel.data.observe(this, Observer<Any?> { updateAdapter(it) })

        viewModel.loadData()
    }

    /**
     * Called from both the observer and onCreateView; the isInitialized guard skips updates that
     * come before the view is inflated, and a detached fragment with no activity also skips them.
     */
    private fun updateAdapter(data: Any?) {
        if (!::recyclerView.isInitialized) return
        activity?.let { activity ->
            when (data) {
                is FieldSeedingAnalysis -> recyclerView.adapter = FieldSeedingAnalysisAdapter(activity, data)
                is Throwable -> Toast.makeText(activity, R.string.error_network__unknown_error_message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
