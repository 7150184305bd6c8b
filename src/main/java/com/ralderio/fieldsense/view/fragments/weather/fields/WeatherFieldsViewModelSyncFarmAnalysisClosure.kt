/*
 * Wraps a KanisaClient farm analysis request in a Completable. On success it posts a READY
 * FarmState holding the analysis to the view model's farmState and then completes. On failure it
 * posts an ERROR state with no analysis and forwards the error.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import com.ralderio.fieldsense.model.analysis.FarmAnalysis
import com.ralderio.fieldsense.repository.service.KanisaClient
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.functions.Consumer

internal class WeatherFieldsViewModelSyncFarmAnalysisClosure(private val model: WeatherFieldsViewModel) : CompletableOnSubscribe {
    override fun subscribe(source: CompletableEmitter) {
        KanisaClient().getFarmAnalysis()
                .subscribe(
                        Consumer { farmAnalysis: FarmAnalysis ->
                            model.farmState.postValue(WeatherFieldsViewModel.FarmState(WeatherFieldsViewModel.LoadingState.READY, farmAnalysis))
                            // postValue hands the value to the main thread later, so completion
                            // can be signalled before farmState observers receive the new state.
                            source.onComplete()
                        },
                        Consumer { error ->
                            model.farmState.postValue(WeatherFieldsViewModel.FarmState(WeatherFieldsViewModel.LoadingState.ERROR, null))
                            source.onError(error)
                        })
    }
}
