/*
 * Wraps a forced field fetch from FieldStore in a Completable, with results handled on the main
 * thread. Success publishes the store's current fields to the view model and completes. Failure
 * publishes an empty list and forwards the error.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import com.ralderio.fieldsense.repository.stores.FieldStore
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

internal class WeatherFieldsViewModelSyncFieldsClosure(private val model: WeatherFieldsViewModel) : CompletableOnSubscribe {
    override fun subscribe(source: CompletableEmitter) {
        FieldStore.instance
                .fetchFields(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action {
                            model.fields.postValue(FieldStore.instance.fields)
                            source.onComplete()},
                        Consumer { error ->
                            model.fields.postValue(emptyList())
                            // Posting an empty list replaces any earlier value, so observers see
                            // no fields rather than the previous ones.
                            source.onError(error)})
    }
}
